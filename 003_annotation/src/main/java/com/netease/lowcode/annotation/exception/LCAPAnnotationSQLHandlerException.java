/*
 * Checked exception thrown by SQL annotation handlers. It only passes its message on to the base
 * type.
 */
package com.netease.lowcode.annotation.exception;

public class LCAPAnnotationSQLHandlerException extends LCAPAnnotationHandlerException {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -7863421037980225388L;

    public LCAPAnnotationSQLHandlerException(String message) {
        super(message);
    }
}
