package com.netease.lowcode.annotation.handler;

/**
 * 拦截类型
 */
public enum LCAPAnnotationHandlerAdvise {
    /**
     * 方法执行前拦截
     */
    BEFORE,
    /**
     * 方法执行后拦截
     */
    AFTER;
}
