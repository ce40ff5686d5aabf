/*
 * Marks fields and method parameters at source level only; its single member holds an optional
 * default value string.
 */
package com.netease.lowcode.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface Required {

    /**
     * 默认值，为空时不设置默认值
     */
    String defaultValue() default "";
}
