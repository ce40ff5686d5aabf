/*
 * Adds a reserved-package rule to the inherited structure validation for versions 3.8 up to but
 * not including 3.12.
 */
package com.netease.lowcode.core.collector.v3_8;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v3_1.NaslStructureCollectorV31;
import com.netease.lowcode.core.nasl.v2_22.structure.StructureV222;
import org.apache.commons.lang3.StringUtils;

import java.util.Set;

@SupportedVersionRange("[3.8, 3.12)")
public class NaslStructureCollectorV38 extends NaslStructureCollectorV31 {

    @Override
    protected void validateStructureV222IsLegal(Set<StructureV222> structureV222s, StructureV222 structureV222) {
        // The inherited checks run first, so their failures surface before the package rule.
        super.validateStructureV222IsLegal(structureV222s, structureV222);
        // The test is a plain string prefix: com.netease.lowcode.demo and even
        // com.netease.lowcodex fail, while com.netease.lowcode.proxy.nasl_proxy_error_structure
        // and its subpackages are exempt.
        if (StringUtils.startsWith(elements.getPackageOf(element).toString(), "com.netease.lowcode") && !StringUtils.startsWith(elements.getPackageOf(element).toString(), "com.netease.lowcode.proxy.nasl_proxy_error_structure")) {
            throw new IllegalStateException("The package name prefix com.netease.lowcode is a reserved prefix and is not allowed to be used.");
        }
    }
}
