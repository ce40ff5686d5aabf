/*
 * Duplicate-key error named nasl.error.DatabaseDuplicateKeyError and mapped to
 * INTERNAL_SERVER_ERROR; of(errorMsg) calls the message constructor, which stores the text as both
 * the exception message and errorMsg.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.DatabaseDuplicateKeyError")
@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class DatabaseDuplicateKeyError extends BaseError {
  /**
   * errorMsg stays null here; errorType is still set.
   */
  public DatabaseDuplicateKeyError() {
    super();
  }

  public DatabaseDuplicateKeyError(String errorMsg) {
    super(errorMsg);
  }

  public static DatabaseDuplicateKeyError of(String errorMsg) {
    return new DatabaseDuplicateKeyError(errorMsg);
  }
}
