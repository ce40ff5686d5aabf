/*
 * Class-cast error named nasl.error.SystemClassCastError and mapped to INTERNAL_SERVER_ERROR; both
 * constructors defer to BaseError, which sets errorType from that name.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.SystemClassCastError")
@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class SystemClassCastError extends BaseError {
  public SystemClassCastError() {
    super();
  }

  public SystemClassCastError(String errorMsg) {
    super(errorMsg);
  }
}
