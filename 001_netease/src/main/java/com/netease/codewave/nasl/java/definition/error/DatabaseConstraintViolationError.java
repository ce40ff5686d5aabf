/*
 * Constraint-violation error named nasl.error.DatabaseConstraintViolationError and mapped to
 * INTERNAL_SERVER_ERROR; of is a static shorthand for the message constructor, and BaseError sets
 * errorType.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.DatabaseConstraintViolationError")
@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class DatabaseConstraintViolationError extends BaseError {
  /**
   * Leaves errorMsg null, while errorType still gets the annotation name.
   */
  public DatabaseConstraintViolationError() {
    super();
  }

  public DatabaseConstraintViolationError(String errorMsg) {
    super(errorMsg);
  }

  public static DatabaseConstraintViolationError of(String errorMsg) {
    return new DatabaseConstraintViolationError(errorMsg);
  }
}
