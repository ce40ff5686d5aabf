/*
 * Collects JavaDeclarationV222 entries in a list that starts empty, so addJavaDeclaration works
 * without calling setJava first.
 */
package com.netease.lowcode.core.nasl.v2_22;

import java.util.ArrayList;
import java.util.List;

public class LanguageSpecificSettingsV222 {

    /**
     * The V31 settings class declares the same key value.
     */
    public static final String NASL_KEY = "compilerInfoMap";

    List<JavaDeclarationV222> java = new ArrayList<>();

    public List<JavaDeclarationV222> getJava() {
        return java;
    }

    /**
     * Replaces the list outright; passing null makes a later addJavaDeclaration throw
     * NullPointerException.
     */
    public void setJava(List<JavaDeclarationV222> java) {
        this.java = java;
    }

    public void addJavaDeclaration(JavaDeclarationV222 javaDeclaration) {
        this.java.add(javaDeclaration);
    }
}
