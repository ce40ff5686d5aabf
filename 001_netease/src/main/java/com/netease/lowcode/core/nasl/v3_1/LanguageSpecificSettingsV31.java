/*
 * Repeats the V222 settings shape and adds connector data: the same JavaDeclarationV222 list, a
 * connectorJar of type GAV, and two JavaMethodDescribe values named beanCreator and beanTester.
 * The list starts empty and accepts additions directly; the other three fields stay null until
 * set. Setters here return void, unlike the chained setters of the connector classes.
 */
package com.netease.lowcode.core.nasl.v3_1;

import com.netease.lowcode.core.nasl.v2_22.JavaDeclarationV222;
import com.netease.lowcode.core.nasl.v3_1.connector.JavaMethodDescribe;

import java.util.ArrayList;
import java.util.List;

public class LanguageSpecificSettingsV31 {

    /**
     * Same value as LanguageSpecificSettingsV222.NASL_KEY, so both versions use one key name.
     */
    public static final String NASL_KEY = "compilerInfoMap";

    List<JavaDeclarationV222> java = new ArrayList<>();

    GAV connectorJar;

    /**
     * beanCreator and beanTester share the JavaMethodDescribe shape: class, method name,
     * parameters and return class.
     */
    JavaMethodDescribe beanCreator;

    JavaMethodDescribe beanTester;

    public List<JavaDeclarationV222> getJava() {
        return java;
    }

    public void setJava(List<JavaDeclarationV222> java) {
        this.java = java;
    }

    public void addJavaDeclaration(JavaDeclarationV222 javaDeclaration) {
        this.java.add(javaDeclaration);
    }

    public GAV getConnectorJar() {
        return connectorJar;
    }

    /**
     * Stores the reference as given, without copying or validating it.
     */
    public void setConnectorJar(GAV connectorJar) {
        this.connectorJar = connectorJar;
    }

    public JavaMethodDescribe getBeanCreator() {
        return beanCreator;
    }

    public void setBeanCreator(JavaMethodDescribe beanCreator) {
        this.beanCreator = beanCreator;
    }

    public JavaMethodDescribe getBeanTester() {
        return beanTester;
    }

    public void setBeanTester(JavaMethodDescribe beanTester) {
        this.beanTester = beanTester;
    }
}
