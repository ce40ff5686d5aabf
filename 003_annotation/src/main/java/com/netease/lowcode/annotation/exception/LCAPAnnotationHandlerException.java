/*
 * Checked base exception for annotation handlers. Catching it also catches the logic and SQL
 * subclasses.
 */
package com.netease.lowcode.annotation.exception;

public class LCAPAnnotationHandlerException extends Exception {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1480266796335243263L;

    public LCAPAnnotationHandlerException(String message) {
        super(message);
    }
}
