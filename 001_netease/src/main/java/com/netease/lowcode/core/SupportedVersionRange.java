/*
 * Declares a runtime class annotation carrying one version range string, such as "[2.14, 2.19)",
 * empty by default.
 */
package com.netease.lowcode.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SupportedVersionRange {

    String value() default "";

}
