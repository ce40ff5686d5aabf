/*
 * Pairs a string value with an EnvironmentType; the empty @Target means it can only appear as a
 * member value inside another annotation.
 */
package com.netease.lowcode.core.annotation;

import com.netease.lowcode.core.EnvironmentType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({})
@Retention(RetentionPolicy.SOURCE)
public @interface Environment {

    String value();

    EnvironmentType type();

}
