/*
 * Common base type that the logic and SQL annotation classes extend.
 */
package com.netease.lowcode.annotation;

public class LCAPAnnotation {
}
