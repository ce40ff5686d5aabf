/*
 * Describes a method's return class as a package name and a separate class name, with chained
 * setters.
 */
package com.netease.lowcode.core.nasl.v3_1.connector;

public class JavaReturnDescribe {


    String packageName;

    /**
     * Kept apart from packageName, unlike JavaParamDescribe, which holds its class in a single
     * string.
     */
    String javaClassName;

    public String getPackageName() {
        return packageName;
    }

    public JavaReturnDescribe setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getJavaClassName() {
        return javaClassName;
    }

    public JavaReturnDescribe setJavaClassName(String javaClassName) {
        this.javaClassName = javaClassName;
        return this;
    }
}
