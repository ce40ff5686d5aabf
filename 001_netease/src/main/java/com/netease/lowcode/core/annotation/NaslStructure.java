/*
 * Source-level class annotation that defines a structure, with an optional namespace alias for its
 * type and an optional collector class.
 */
package com.netease.lowcode.core.annotation;

import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.SupportedVersionRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>定义一个结构体
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
@SupportedVersionRange("[2.14, *)")
public @interface NaslStructure {

  /**
   * 结构体的命名空间别名
   *
   * @return namespace
   */
  String typeNamespaceAlias() default "";

  /**
   * Annotation members cannot default to null, so the NaslCollector interface type is the default.
   */
  Class<? extends NaslCollector> collector() default NaslCollector.class;
}
