/*
 * Source-level method annotation that marks a method as logic, with flags for overriding official
 * logic and self-enhancement, and an optional collector class.
 */
package com.netease.lowcode.core.annotation;

import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.SupportedVersionRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
@SupportedVersionRange("[2.14, *)")
public @interface NaslLogic {

    /**
     * 是否覆盖官方逻辑
     *
     * @return boolean
     */
    boolean override() default false;

    /**
     * 是否自增强
     *
     * @return boolean
     */
    boolean enhance() default true;

    /**
     * Annotation members cannot be null, so the default is the NaslCollector interface type
     * itself.
     */
    Class<? extends NaslCollector> collector() default NaslCollector.class;


}
