/*
 * Not-found error named nasl.error.SystemResourceNotFoundError and mapped to NOT_FOUND;
 * of(errorMsg) wraps the message constructor, so callers can write throw
 * SystemResourceNotFoundError.of(msg).
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.SystemResourceNotFoundError")
@ExposeHttpStatus(HttpStatus.NOT_FOUND)
public class SystemResourceNotFoundError extends BaseError {
  public SystemResourceNotFoundError() {
    super();
  }

  public SystemResourceNotFoundError(String errorMsg) {
    super(errorMsg);
  }

  public static SystemResourceNotFoundError of(String errorMsg) {
    return new SystemResourceNotFoundError(errorMsg);
  }
}
