package com.netease.lowcode.core.nasl.type;

/**
 * 表示一个类型“变量”
 */
public class TypeParam {

    /**
     * Holds only a concept tag and a name, with no accessors.
     */
    String concept = "TypeParam";

    String name;
}
