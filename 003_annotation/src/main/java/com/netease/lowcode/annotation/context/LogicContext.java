package com.netease.lowcode.annotation.context;

import com.netease.lowcode.annotation.LCAPLogicAnnotation;

import java.util.List;

/**
 * Handed to an LCAPLogicAnnotationHandler: the annotation on a logic and the logic's properties.
 *
 * @param <T> the logic annotation
 */
public class LogicContext<T extends LCAPLogicAnnotation> extends AnnotationContext {

    /**
     * 注解实例
     */
    private T annotation;
    /**
     * 逻辑的属性
     */
    private List<LogicPropertyContext> logicProperties;

    public T getAnnotation() {
        return annotation;
    }

    public void setAnnotation(T annotation) {
        this.annotation = annotation;
    }

    public List<LogicPropertyContext> getLogicProperties() {
        return logicProperties;
    }

    public void setLogicProperties(List<LogicPropertyContext> logicProperties) {
        this.logicProperties = logicProperties;
    }
}
