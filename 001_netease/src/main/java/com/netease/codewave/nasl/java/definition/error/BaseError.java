/*
 * Abstract runtime exception that every error type here extends, carrying errorType, errorMsg and
 * optional args. Unless a constructor is given a type explicitly, it fills errorType through
 * typeName from the subclass's JsonTypeName. httpCode reads the subclass's ExposeHttpStatus.
 * Jackson uses errorType as the polymorphic type id, and the ignore settings keep Throwable
 * internals and args out of the JSON.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus;
import com.netease.codewave.nasl.java.definition.common.HttpStatus;

import java.util.Arrays;
import java.util.Objects;

/**
 * Drops Throwable's own bean properties, so serialized errors carry only their declared fields.
 */
@JsonIgnoreProperties({"stackTrace", "suppressed", "cause", "localizedMessage", "message"})
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "errorType"
)
public abstract class BaseError extends RuntimeException {

    public String errorType;

    public String errorMsg;

    @JsonIgnore
    public Object[] args;

    public BaseError() {
        super();
        this.setErrorType(typeName());
    }

    // errorMsg stays null here; only the exception message comes from the cause.
    public BaseError(Throwable throwable) {
        super(throwable);
        this.errorType = typeName();
    }

    public BaseError(String errorMsg) {
        super(errorMsg);
        this.errorType = typeName();
        this.errorMsg = errorMsg;
    }

    public BaseError(String errorMsg, Object[] args) {
        super(errorMsg);
        this.errorType = typeName();
        this.errorMsg = errorMsg;
        this.args = args;
    }

    // The given errorType takes the place of the annotation name.
    public BaseError(String errorType, String errorMsg){
        super(errorMsg);
        this.errorType = errorType;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    // Returns, for example, "nasl.error.IoError" for IoError; a class without JsonTypeName gets
    // its fully qualified class name instead.
    public String typeName() {
        JsonTypeName typeName = getClass().getAnnotation(JsonTypeName.class);

        if (Objects.nonNull(typeName)) {
            return typeName.value();
        }

        return getClass().getName();
    }

    // Reads the annotation on the runtime class only, because ExposeHttpStatus is not @Inherited;
    // a class without it, such as ProcessError, gets OK's value.
    public int httpCode() {
        ExposeHttpStatus exposeHttpStatus = getClass().getAnnotation(ExposeHttpStatus.class);

        if (Objects.nonNull(exposeHttpStatus)) {
            return exposeHttpStatus.value().value();
        }

        return HttpStatus.OK.value();
    }

    @Override
    public String toString() {
        // Starts with typeName(), which can differ from errorType when a constructor set errorType
        // explicitly; a null args array prints as "null".
        return typeName() + "{" +
                "errorType='" + errorType + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", args=" + Arrays.toString(args) +
                '}';
    }
}
