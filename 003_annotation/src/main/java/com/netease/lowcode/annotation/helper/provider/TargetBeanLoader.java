/*
 * Loads a bean by name, or invokes a named method on a named class.
 */
package com.netease.lowcode.annotation.helper.provider;

public interface TargetBeanLoader {
    Object load(String beanName);
    /**
     * 调用某个类的某个方法
     */
    Object invoke(String className, String methodName, Object... args);
}
