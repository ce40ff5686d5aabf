/*
 * SQL-side annotation type, the bound of the SQL handler's type parameter.
 */
package com.netease.lowcode.annotation;

public class LCAPSQLAnnotation extends LCAPAnnotation {
}
