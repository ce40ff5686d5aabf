/*
 * Unauthorized-access error named nasl.error.AuthUnAuthorizedError and tagged UNAUTHORIZED; both
 * constructors let BaseError fill errorType, and the no-argument one leaves errorMsg null.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.AuthUnAuthorizedError")
@ExposeHttpStatus(HttpStatus.UNAUTHORIZED)
public class AuthUnAuthorizedError extends  BaseError{

    public AuthUnAuthorizedError(){
        super();
    }

    public AuthUnAuthorizedError(String errorMsg){
        super(errorMsg);
    }


}
