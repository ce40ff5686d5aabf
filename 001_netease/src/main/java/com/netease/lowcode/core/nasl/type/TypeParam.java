package com.netease.lowcode.core.nasl.type;

/**
 * 表示一个类型“变量”
 */
public class TypeParam {

    /**
     * Holds a concept tag, a name and the name shown to users.
     */
    String concept = "TypeParam";

    String name;

    String displayName;

    public String getConcept() {
        return concept;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
