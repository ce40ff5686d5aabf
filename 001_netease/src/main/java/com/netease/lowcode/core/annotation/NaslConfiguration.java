/*
 * Source-level field annotation describing a configuration entry: its title, per-environment
 * default values built from nested Environment annotations, and flags for build-time override and
 * cross-application scope.
 */
package com.netease.lowcode.core.annotation;

import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.SupportedVersionRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
@SupportedVersionRange("[2.17, *)")
public @interface NaslConfiguration {

  /**
   * Annotation members cannot default to null, so the NaslCollector interface type itself is the
   * default.
   */
  Class<? extends NaslCollector> collector() default NaslCollector.class;

  /**
   * Configuration 的标题
   */
  String alias() default "";

  /**
   * Configuration 的环境配置默认值
   */
  Environment[] defaultValue() default {};

  /**
   * 是否支持构建时覆盖
   */
  boolean rewrite() default true;

  /**
   * 是否支持跨应用
   */
  boolean systemScope() default false;
}
