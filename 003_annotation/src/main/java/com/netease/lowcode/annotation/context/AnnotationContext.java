/*
 * Carries a map of annotation properties for extension processors. The field is public and stays
 * null until setAnnotationProperties is called.
 */
package com.netease.lowcode.annotation.context;

import java.util.Map;

public class AnnotationContext {
    /**
     * 扩展processor 可通过这个获取参数
     */
    public Map<String, Object> annotationProperties;

    public Map<String, Object> getAnnotationProperties() {
        return annotationProperties;
    }

    public void setAnnotationProperties(Map<String, Object> annotationProperties) {
        this.annotationProperties = annotationProperties;
    }
}
