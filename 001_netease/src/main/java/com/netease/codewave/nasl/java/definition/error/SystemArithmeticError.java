/*
 * Arithmetic error named nasl.error.SystemArithmeticError and mapped to INTERNAL_SERVER_ERROR;
 * BaseError's constructors fill errorType and errorMsg, and errorMsg stays null without a message.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.SystemArithmeticError")
@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class SystemArithmeticError extends BaseError {
  public SystemArithmeticError() {
    super();
  }

  public SystemArithmeticError(String errorMsg) {
    super(errorMsg);
  }
}
