/*
 * Permission-denied error named nasl.error.AuthPermissionDeniedError and tagged FORBIDDEN; it
 * declares its own errorType and errorMsg fields beside the inherited ones.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

@JsonTypeName("nasl.error.AuthPermissionDeniedError")
@ExposeHttpStatus(HttpStatus.FORBIDDEN)
public class AuthPermissionDeniedError extends  BaseError{

    /**
     * Initialized after BaseError's constructor returns, to the same annotation name that the
     * parent stores in its own field.
     */
    public String errorType = typeName();
    public String errorMsg;

    public AuthPermissionDeniedError(){
        super();
    }

    public AuthPermissionDeniedError(String errorMsg){
        super(errorMsg);
        this.errorMsg = errorMsg;
    }


}
