/*
 * General-purpose error whose default type name is nasl.error.Error, mapped to
 * INTERNAL_SERVER_ERROR.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.Error")
@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class Error extends BaseError {

  public Error() {
    super();
  }

  /**
   * this(errorMsg) first stores the annotation name, and then the given errorType replaces it;
   * typeName() and httpCode still report Error's own values.
   */
  public Error(String errorType, String errorMsg) {
    this(errorMsg);
    super.errorType = errorType;
  }

  public Error(String errorMsg) {
    super(errorMsg);
  }
}
