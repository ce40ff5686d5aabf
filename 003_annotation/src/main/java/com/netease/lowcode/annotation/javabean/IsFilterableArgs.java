package com.netease.lowcode.annotation.javabean;

/**
 * Arguments of LCAPSQLAnnotationHandler.isFilterable; no member is read yet, so it holds none.
 */
public class IsFilterableArgs {
}
