/*
 * Root contract for annotation handlers: consume names the annotation class a handler serves, and
 * handlers may also supply per-key configuration and an order value.
 */
package com.netease.lowcode.annotation.handler;

import com.netease.lowcode.annotation.LCAPAnnotation;

/**
 * 扩展点处理器
 */
public interface LCAPAnnotationHandler {

    /**
     * 获取Annotation类型
     */
    Class<? extends LCAPAnnotation> consume();

    /**
     * Annotation自定义参数配置
     */
    default Object annotationConfig(String annotationKey) {
        return null;
    }

    /**
     * 排序字段
     */
    default Integer order() {
        return 0;
    }
}
