/*
 * Tags an error class with its HTTP status; runtime retention lets BaseError.httpCode read it by
 * reflection.
 */
package com.netease.codewave.nasl.java.definition.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ExposeHttpStatus {
  HttpStatus value();
}
