package com.netease.lowcode.annotation.javabean;

/**
 * Arguments of LCAPSQLAnnotationHandler.buildSelectExpr; no member is read yet, so it holds none.
 */
public class BuildSelectExprArgs {
}
