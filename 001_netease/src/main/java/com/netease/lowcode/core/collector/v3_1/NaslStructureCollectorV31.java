/*
 * Collects structures under version 3.1 rules. It rejects any structure property whose type is
 * generic, and it records each structure's Java declaration in the shared
 * LanguageSpecificSettingsV31 under "compilerInfoMap", extending settings that already exist
 * there.
 */
package com.netease.lowcode.core.collector.v3_1;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_22.JavaTypeDeclaration;
import com.netease.lowcode.core.collector.v2_22.NaslStructureCollectorV222;
import com.netease.lowcode.core.nasl.structure.StructureProperty;
import com.netease.lowcode.core.nasl.v2_22.JavaDeclarationV222;
import com.netease.lowcode.core.nasl.v3_1.LanguageSpecificSettingsV31;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.VariableTree;

import java.util.Map;
import java.util.stream.Collectors;

@SupportedVersionRange("[3.1, 3.8)")
public class NaslStructureCollectorV31 extends NaslStructureCollectorV222 {

    @Override
    protected StructureProperty resolveProperty(VariableTree variable) {
        // Runs the base resolution first, then checks the property's type annotation for a
        // typeParam kind; a generic field throws "Generic type is not supported.".
        StructureProperty structureProperty = super.resolveProperty(variable);
        this.naslTypeElementMembers.checkIfContainsTypeKind(structureProperty.getTypeAnnotation(),
                "typeParam", "Generic type is not supported.");
        return structureProperty;
    }

    @Override
    protected void addJavaDeclaration(String structureConcept, String name, Map<String, Object> collected) {
        LanguageSpecificSettingsV31 settings = (LanguageSpecificSettingsV31) collected.computeIfAbsent("compilerInfoMap", k -> new LanguageSpecificSettingsV31());
        // The declaration type is the concept lowercased, so "Structure" becomes "structure". The
        // package and class name come from the element currently being collected.
        settings.addJavaDeclaration(new JavaDeclarationV222()
                .setType(StringUtils.lowerCase(structureConcept))
                .setNaslName(name)
                .setPackageName(elements.getPackageOf(element).toString())
                .setClassName(element.getSimpleName().toString())
                .setJavaTypes(naslEnvironment.getAllVariables(tree).stream().collect(Collectors.toMap(variable -> variable.getName().toString(),
                        variable -> JavaTypeDeclaration.getJavaType(variable.getType()), (k1, k2) -> k2))));
    }
}
