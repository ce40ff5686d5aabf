/*
 * Handler contract for logic annotations. report takes the whole list of logic contexts typed by T
 * and answers success or failure with a Boolean. handle runs for a single call and receives that
 * call's arguments and target object. advises chooses the interception point, which by default is
 * only after the method.
 */
package com.netease.lowcode.annotation.handler;

import com.netease.lowcode.annotation.LCAPLogicAnnotation;
import com.netease.lowcode.annotation.context.LogicContext;
import com.netease.lowcode.annotation.exception.LCAPAnnotationLogicHandlerException;

import java.util.List;

/**
 * 方法扫描器处理器
 *
 * @param <T> Annotation泛型
 */
public interface LCAPLogicAnnotationHandler<T extends LCAPLogicAnnotation> extends LCAPAnnotationHandler {

    /**
     * Annotation注解拦截类型
     */
    default LCAPAnnotationHandlerAdvise[] advises() {
        // Builds a new one-element array on each call, so a caller may modify the result freely.
        return new LCAPAnnotationHandlerAdvise[]{LCAPAnnotationHandlerAdvise.AFTER};
    }

    /**
     * 方法上打的自定义注解，同一个类可以存在多个
     * 此方法返回布尔值
     * 返回true时，表示处理成功
     * 返回false时，表示处理失败
     */
    Boolean report(List<LogicContext<T>> logicContexts) throws LCAPAnnotationLogicHandlerException;

    /**
     * 方法上打的自定义注解
     */
    Object handle(Object[] args, Object target, LogicContext<T> logicContext) throws LCAPAnnotationLogicHandlerException;


}
