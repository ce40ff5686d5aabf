/*
 * Process error named nasl.error.ProcessError; it has no ExposeHttpStatus, so httpCode returns
 * OK's value.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("nasl.error.ProcessError")
public class ProcessError extends BaseError {

    public ProcessError() {
        super();
    }

    public ProcessError(String errorMsg) {
        super(errorMsg);
    }

}
