package com.netease.lowcode.annotation.javabean;

/**
 * Arguments of LCAPSQLAnnotationHandler.buildWhereCondition; no member is read yet, so it holds none.
 */
public class BuildWhereConditionArgs {
}
