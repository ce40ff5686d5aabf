/*
 * Internal error named nasl.error.SystemInternalError and mapped to INTERNAL_SERVER_ERROR; it can
 * also wrap another Throwable as its cause.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.SystemInternalError")
@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class SystemInternalError extends BaseError {
  public SystemInternalError() {
    super();
  }

  public SystemInternalError(String errorMsg) {
    super(errorMsg);
  }

  /**
   * Keeps the cause for the stack trace but leaves errorMsg null.
   */
  public SystemInternalError(Throwable throwable) {
    super(throwable);
  }
}
