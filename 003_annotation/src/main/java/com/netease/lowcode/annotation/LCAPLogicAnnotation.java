/*
 * Logic-side annotation type, the bound of the logic handler's type parameter.
 */
package com.netease.lowcode.annotation;

public class LCAPLogicAnnotation extends LCAPAnnotation {
}
