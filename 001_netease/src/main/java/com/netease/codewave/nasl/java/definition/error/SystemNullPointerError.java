/*
 * Null-pointer error named nasl.error.SystemNullPointerError and mapped to INTERNAL_SERVER_ERROR;
 * BaseError fills errorType, and errorMsg is set only by the message constructor.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.SystemNullPointerError")
@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class SystemNullPointerError extends BaseError {
  public SystemNullPointerError() {
    super();
  }

  public SystemNullPointerError(String errorMsg) {
    super(errorMsg);
  }
}
