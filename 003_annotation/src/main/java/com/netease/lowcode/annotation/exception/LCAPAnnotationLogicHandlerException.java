/*
 * Checked exception thrown by logic annotation handlers. It only passes its message on to the base
 * type.
 */
package com.netease.lowcode.annotation.exception;

public class LCAPAnnotationLogicHandlerException extends LCAPAnnotationHandlerException {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -4650427345090539227L;

    public LCAPAnnotationLogicHandlerException(String message) {
        super(message);
    }
}
