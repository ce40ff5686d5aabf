/*
 * Resolves each structure property through the base collector, then checks its type annotation for
 * the kind "function" and reports the given message before returning the property unchanged.
 */
package com.netease.lowcode.core.collector.v2_19;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.NaslStructureCollector;
import com.netease.lowcode.core.nasl.structure.StructureProperty;
import com.sun.source.tree.VariableTree;

@SupportedVersionRange("[2.19, 2.21]")
public class NaslStructureCollectorV219 extends NaslStructureCollector {

    @Override
    protected StructureProperty resolveProperty(VariableTree variable) {
        StructureProperty structureProperty = super.resolveProperty(variable);
        naslTypeElementMembers
                .checkIfContainsTypeKind(structureProperty.getTypeAnnotation(), "function",
                        "Function type is not supported.");
        return structureProperty;
    }
}
