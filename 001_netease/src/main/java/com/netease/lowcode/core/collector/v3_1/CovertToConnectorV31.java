/*
 * Before the collected data is written, relabels the output as a connector when the compiler
 * settings define both a bean creator and a bean tester. Otherwise the map is left as it is.
 */
package com.netease.lowcode.core.collector.v3_1;

import com.netease.lowcode.core.NaslBeforeWritten;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.nasl.v3_1.LanguageSpecificSettingsV31;
import org.apache.commons.lang3.ObjectUtils;

import java.util.Map;

@SupportedVersionRange("[3.1, *)")
public class CovertToConnectorV31 implements NaslBeforeWritten {
    @Override
    public void beforeWritten(Map<String, Object> collected) {
        final Object compilerInfoMap = collected.get("compilerInfoMap");
        if (!(compilerInfoMap instanceof LanguageSpecificSettingsV31)) {
            return;
        }
        final LanguageSpecificSettingsV31 compilerInfo = (LanguageSpecificSettingsV31) compilerInfoMap;
        if (ObjectUtils.allNotNull(compilerInfo.getBeanCreator(), compilerInfo.getBeanTester())) {
            // computeIfPresent only replaces keys that already exist, so a missing "type" or
            // "subType" stays missing and is not added.
            collected.computeIfPresent("type", (k, v) -> "connector");
            collected.computeIfPresent("subType", (k, v) -> "connector");
        }
    }
}
