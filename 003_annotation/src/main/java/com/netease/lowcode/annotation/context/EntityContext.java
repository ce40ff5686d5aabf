package com.netease.lowcode.annotation.context;

import com.netease.lowcode.annotation.LCAPSQLAnnotation;

/**
 * Handed to an LCAPSQLAnnotationHandler: the annotation on an entity property and that property.
 *
 * @param <T> the SQL annotation
 */
public class EntityContext<T extends LCAPSQLAnnotation> extends AnnotationContext {

    /**
     * 注解实例
     */
    private T annotation;
    /**
     * 注解所在的属性
     */
    private EntityPropertyContext entityProperty;

    public T getAnnotation() {
        return annotation;
    }

    public void setAnnotation(T annotation) {
        this.annotation = annotation;
    }

    public EntityPropertyContext getEntityProperty() {
        return entityProperty;
    }

    public void setEntityProperty(EntityPropertyContext entityProperty) {
        this.entityProperty = entityProperty;
    }
}
