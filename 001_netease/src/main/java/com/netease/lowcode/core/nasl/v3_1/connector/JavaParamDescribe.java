/*
 * Names one Java parameter by its class string and parameter name, with chained setters.
 */
package com.netease.lowcode.core.nasl.v3_1.connector;

public class JavaParamDescribe {


    String javaClass;

    String javaParamName;


    public String getJavaClass() {
        return javaClass;
    }

    public JavaParamDescribe setJavaClass(String javaClass) {
        this.javaClass = javaClass;
        return this;
    }

    public String getJavaParamName() {
        return javaParamName;
    }

    public JavaParamDescribe setJavaParamName(String javaParamName) {
        this.javaParamName = javaParamName;
        return this;
    }
}
