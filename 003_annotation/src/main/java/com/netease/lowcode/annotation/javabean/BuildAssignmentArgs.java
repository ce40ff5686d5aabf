package com.netease.lowcode.annotation.javabean;

/**
 * Arguments of LCAPSQLAnnotationHandler.buildAssignment; no member is read yet, so it holds none.
 */
public class BuildAssignmentArgs {
}
