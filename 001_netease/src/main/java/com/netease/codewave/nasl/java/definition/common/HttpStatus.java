package com.netease.codewave.nasl.java.definition.common;

/**
 * The HTTP statuses an error can expose, each with its status number.
 */
public enum HttpStatus {
  OK(200),
  BAD_REQUEST(400),
  UNAUTHORIZED(401),
  FORBIDDEN(403),
  NOT_FOUND(404),
  INTERNAL_SERVER_ERROR(500);

  private final int value;

  HttpStatus(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }
}
