/*
 * Illegal-argument error named nasl.error.SystemIllegalArgumentError and mapped to BAD_REQUEST,
 * unlike most system errors here; of(errorMsg) is a shorthand for the message constructor.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.SystemIllegalArgumentError")
@ExposeHttpStatus(HttpStatus.BAD_REQUEST)
public class SystemIllegalArgumentError extends BaseError {
  public SystemIllegalArgumentError() {
    super();
  }

  public SystemIllegalArgumentError(String errorMsg) {
    super(errorMsg);
  }

  public static SystemIllegalArgumentError of(String errorMsg) {
    return new SystemIllegalArgumentError(errorMsg);
  }
}
