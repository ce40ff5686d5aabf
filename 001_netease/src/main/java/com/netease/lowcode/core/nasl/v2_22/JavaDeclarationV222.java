/*
 * Holds one Java-side declaration linked to a NASL name: a type string, class and package names, a
 * modifiers list and a map for resolving type names. Every setter returns the instance, so a
 * declaration can be built in one chained expression.
 */
package com.netease.lowcode.core.nasl.v2_22;

import java.util.List;
import java.util.Map;

public class JavaDeclarationV222 {
    String type;

    String naslName;

    String className;

    String packageName;

    /**
     * Null until set; no entries are checked against className or packageName.
     */
    Map<String, String> javaTypes; //<类型简名,全类名>

    /**
     * Null until set, unlike the declaration list in the settings classes, which starts empty.
     */
    List<String> modifiers;

    public String getType() {
        return type;
    }

    public JavaDeclarationV222 setType(String type) {
        this.type = type;
        return this;
    }

    public String getNaslName() {
        return naslName;
    }

    public JavaDeclarationV222 setNaslName(String naslName) {
        this.naslName = naslName;
        return this;
    }

    public String getClassName() {
        return className;
    }

    public JavaDeclarationV222 setClassName(String className) {
        this.className = className;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public JavaDeclarationV222 setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Map<String, String> getJavaTypes() {
        return javaTypes;
    }

    public JavaDeclarationV222 setJavaTypes(Map<String, String> javaTypes) {
        this.javaTypes = javaTypes;
        return this;
    }

    public List<String> getModifiers() {
        return modifiers;
    }

    public JavaDeclarationV222 setModifiers(List<String> modifiers) {
        this.modifiers = modifiers;
        return this;
    }
}
