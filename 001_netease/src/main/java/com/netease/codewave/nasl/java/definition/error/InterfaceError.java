/*
 * Error for a failed interface call, named nasl.error.InterfaceError and mapped to
 * INTERNAL_SERVER_ERROR, that can also carry the response's status code and body; the two of
 * factories mirror the message-only and full constructors.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.InterfaceError")
@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class InterfaceError extends BaseError {

  /**
   * These stay null unless the three-argument constructor or the setters fill them.
   */
  public Long statusCode;
  public String responseBody;

  public InterfaceError() {
    super();
  }

  public InterfaceError(String errorMsg) {
    super(errorMsg);
  }

  public InterfaceError(String errorMsg, Long statusCode, String responseBody) {
    super(errorMsg);
    // Unboxing here means a null statusCode throws NullPointerException, so a caller without a
    // code must use the message-only constructor.
    this.statusCode = statusCode.longValue();
    this.responseBody = responseBody;
  }

  public static InterfaceError of(String errorMsg, Long statusCode, String responseBody) {
    return new InterfaceError(errorMsg, statusCode, responseBody);
  }

  public static InterfaceError of(String errorMsg) {
    return new InterfaceError(errorMsg);
  }

  public Long getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(Long statusCode) {
    this.statusCode = statusCode;
  }

  public String getResponseBody() {
    return responseBody;
  }

  public void setResponseBody(String responseBody) {
    this.responseBody = responseBody;
  }
}
