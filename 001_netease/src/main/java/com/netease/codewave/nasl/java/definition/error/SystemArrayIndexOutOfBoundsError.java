/*
 * Index-out-of-bounds error named nasl.error.SystemArrayIndexOutOfBoundsError and mapped to
 * INTERNAL_SERVER_ERROR; the message constructor sets both the exception message and errorMsg,
 * while the other leaves errorMsg null.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.SystemArrayIndexOutOfBoundsError")
@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class SystemArrayIndexOutOfBoundsError extends BaseError {
  public SystemArrayIndexOutOfBoundsError() {
    super();
  }

  public SystemArrayIndexOutOfBoundsError(String errorMsg) {
    super(errorMsg);
  }
}
