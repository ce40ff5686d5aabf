package com.netease.lowcode.core.nasl.v3_1;

import com.netease.lowcode.core.nasl.MetaInfo;

/**
 * From 3.1 on the library has a type and subType, "extension" unless CovertToConnectorV31 turns a
 * connector library's into "connector".
 */
public class MetaInfoV31 extends MetaInfo {

    LanguageSpecificSettingsV31 compilerInfoMap;

    String type = "extension";

    String subType = "extension";

    public LanguageSpecificSettingsV31 getCompilerInfoMap() {
        return compilerInfoMap;
    }

    public void setCompilerInfoMap(LanguageSpecificSettingsV31 compilerInfoMap) {
        this.compilerInfoMap = compilerInfoMap;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }
}
