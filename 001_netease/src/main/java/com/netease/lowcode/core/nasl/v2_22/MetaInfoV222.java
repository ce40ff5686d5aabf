/*
 * Extends MetaInfo with one extra field, compilerInfoMap, set and read through its own setter and
 * getter.
 */
package com.netease.lowcode.core.nasl.v2_22;

import com.netease.lowcode.core.nasl.MetaInfo;

/**
 * From 2.22 on the library also carries its Java declarations.
 */
public class MetaInfoV222 extends MetaInfo {

    /**
     * Null until setCompilerInfoMap is called.
     */
    LanguageSpecificSettingsV222 compilerInfoMap;

    public LanguageSpecificSettingsV222 getCompilerInfoMap() {
        return compilerInfoMap;
    }

    public void setCompilerInfoMap(LanguageSpecificSettingsV222 compilerInfoMap) {
        this.compilerInfoMap = compilerInfoMap;
    }
}
