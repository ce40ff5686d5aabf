/*
 * Widens the return types of enhanced logic methods into unions that include error types, for
 * version 3.12 onward. enhance first adds the generic nasl.error Error type. It then feeds each
 * proxy structure name from the union enhancer to tamperingWithTypeAnnotationAndJavaType. That
 * method maps the built-in system errors to nasl.error types and leaves every other name to the
 * inherited handling.
 */
package com.netease.lowcode.core.collector.v3_12;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v3_8.NaslLogicCollectorV38;
import com.netease.lowcode.core.nasl.logic.Return;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import com.netease.lowcode.core.nasl.v2_22.JavaDeclarationV222;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

@SupportedVersionRange("[3.12, *)")
public class NaslLogicCollectorV312 extends NaslLogicCollectorV38 {

    @Override
    protected void enhance(List<Return> returns, JavaDeclarationV222 javaDeclaration, boolean enhance) {
        // Continues only when the enhance flag is true and the hook does not ask to skip
        // generation.
        if (!(enhance && !doNotGenerateEnhanceMethodHook(returns))) {
            return;
        }
        // The generic Error is added before the per-exception types.
        upgradeReturnToUnionType(returns, naslTypeElementMembers.getNaslReferenceType("nasl.error", "Error"));
        for (String proxyStructure : naslCollection.getNaslUnionEnhance().appendUnionMethod(tree, libraryName)) {
            tamperingWithTypeAnnotationAndJavaType(returns, javaDeclaration, proxyStructure);
        }
    }

    @Override
    protected void tamperingWithTypeAnnotationAndJavaType(List<Return> returns, JavaDeclarationV222 javaDeclaration, String proxyStructure) {
        // built-in system errors map to types in the nasl.error namespace
        if (!(NaslProxyStructureGeneratorV312.ERROR_TYPE_MAPPING.containsKey(proxyStructure)
                || NaslProxyStructureGeneratorV312.ERROR_TYPE_MAPPING.containsValue(proxyStructure))) {
            // Names that are neither a mapped JDK exception nor a system error take the inherited
            // path.
            super.tamperingWithTypeAnnotationAndJavaType(returns, javaDeclaration, proxyStructure);
            return;
        }
        // The simple name after the last dot picks the nasl.error type. For example,
        // com.netease.codewave.nasl.java.definition.error.SystemNullPointerError gives
        // SystemNullPointerError.
        TypeAnnotation typeAnnotation = naslTypeElementMembers.getNaslReferenceType("nasl.error",
                StringUtils.substringAfterLast(proxyStructure, "."));
        // The RETURN_KEY entry accumulates the Java types of the union joined by " | ".
        javaDeclaration.getJavaTypes().put(RETURN_KEY, StringUtils.joinWith(" | ", javaDeclaration.getJavaTypes().get(RETURN_KEY), proxyStructure));
        // The union gains the nasl.error type rather than a library-specific proxy structure.
        upgradeReturnToUnionType(returns, typeAnnotation);
    }

}
