/*
 * I/O error named nasl.error.IoError and mapped to INTERNAL_SERVER_ERROR; both constructors defer
 * to BaseError, and the no-argument one leaves errorMsg null.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.IoError")
@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class IoError extends BaseError {

    public IoError() {
        super();
    }

    public IoError(String errorMsg) {
        super(errorMsg);
    }

}
