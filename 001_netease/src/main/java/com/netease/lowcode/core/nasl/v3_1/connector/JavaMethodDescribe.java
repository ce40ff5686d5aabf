/*
 * Describes one Java method as data: an owning class name, a method name, its parameters and its
 * return class. Setters return the instance for chaining.
 */
package com.netease.lowcode.core.nasl.v3_1.connector;

import java.util.ArrayList;
import java.util.List;

public class JavaMethodDescribe {


    String mainClass;

    String method;

    /**
     * Starts as an empty ArrayList, so entries keep the order they are added in; setParams swaps
     * in the given list, null included.
     */
    List<JavaParamDescribe> params = new ArrayList<>();


    /**
     * Null until set; the parameter list, by contrast, is never null unless set so.
     */
    JavaReturnDescribe returnClass;

    public String getMainClass() {
        return mainClass;
    }

    public JavaMethodDescribe setMainClass(String mainClass) {
        this.mainClass = mainClass;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public JavaMethodDescribe setMethod(String method) {
        this.method = method;
        return this;
    }

    public List<JavaParamDescribe> getParams() {
        return params;
    }

    public JavaMethodDescribe setParams(List<JavaParamDescribe> params) {
        this.params = params;
        return this;
    }

    public JavaReturnDescribe getReturnClass() {
        return returnClass;
    }

    public JavaMethodDescribe setReturnClass(JavaReturnDescribe returnClass) {
        this.returnClass = returnClass;
        return this;
    }
}
