/*
 * Collects a class as a V312 NASL structure whose properties carry default values. resolveAndPut
 * fetches or creates the insertion-ordered structure set under STRUCTURE_MODULARITY_NAME and
 * builds the structure. It rejects a duplicate name or an unnamed package, then stores the
 * structure and registers its Java declaration. Each field yields one property: name, type and
 * description come from the inherited resolveProperty, and a default value is derived from the
 * field's type and initializer.
 */
package com.netease.lowcode.core.collector.v3_12;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v3_1.NaslStructureCollectorV31;
import com.netease.lowcode.core.nasl.structure.StructureProperty;
import com.netease.lowcode.core.nasl.v3_12.StructurePropertyV312;
import com.netease.lowcode.core.nasl.v3_12.StructureV312;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.VariableTree;
import com.sun.tools.javac.tree.JCTree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;

@SupportedVersionRange("[3.12, *)")
public class NaslStructureCollectorV312 extends NaslStructureCollectorV31 {

    @Override
    public void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, NaslCollection naslCollection,
            Element element, Map<String, Object> collected) {
        // Runs before any step below reads element or tree for this class.
        initCollector(roundEnv, processingEnv, naslCollection, element, collected);
        // Unchecked cast. The set lives in the shared collected map, so structures from every
        // collected class are compared against each other for duplicate names.
        Set<StructureV312> structures = (Set<StructureV312>) collected.computeIfAbsent(STRUCTURE_MODULARITY_NAME,
                k -> new LinkedHashSet<StructureV312>());
        StructureV312 structure = constructStructureV312();
        // Validation comes before add, so a rejected structure never enters the set.
        validateStructureV312IsLegal(structures, structure);
        structures.add(structure);
        collected.put(STRUCTURE_MODULARITY_NAME, structures);
        // The Java declaration is registered only after the structure passes validation.
        addJavaDeclaration(structure.getConcept(), structure.getName(), collected);
    }

    protected StructureV312 constructStructureV312() {
        StructureV312 structure = new StructureV312();
        // The simple class name passes through the environment's name validation before use.
        structure.setName(naslEnvironment.validateNameIsIllegal(element.getSimpleName().toString()));
        structure.setDescription(naslEnvironment.getClassComment(element));
        structure.getProperties().addAll(constructStructureV312Properties());
        return structure;
    }

    protected List<StructurePropertyV312> constructStructureV312Properties() {
        List<StructurePropertyV312> properties = new ArrayList<>();

        // Produces one property per variable, in the order getAllVariables returns them.
        for (VariableTree variable : naslEnvironment.getAllVariables(tree)) {
            properties.add(resolvePropertyV312(variable));
        }
        return properties;
    }

    protected StructurePropertyV312 resolvePropertyV312(VariableTree variable) {
        StructurePropertyV312 structurePropertyV312 = new StructurePropertyV312();
        // Reuses the base resolution for name, type annotation and description. Only the default
        // value is computed here.
        StructureProperty structureProperty = super.resolveProperty(variable);
        structurePropertyV312.setName(structureProperty.getName());
        structurePropertyV312.setTypeAnnotation(structureProperty.getTypeAnnotation());
        structurePropertyV312.setDescription(structureProperty.getDescription());
        // The lookup key is the javac symbol's type string, such as java.lang.String. The
        // initializer expression goes along with it.
        structurePropertyV312.setDefaultValue(naslTypeElementMembers.getPrimitiveDefaultValue(((JCTree.JCVariableDecl) variable).sym.type.toString(),
                variable.getInitializer()));
        return structurePropertyV312;
    }

    protected void validateStructureV312IsLegal(Set<StructureV312> structures, StructureV312 structure) {
        // Names are compared case-sensitively, so "Order" and "order" can coexist.
        if (IterableUtils.matchesAny(structures, e -> StringUtils.equals(e.getName(), structure.getName()))) {
            throw new IllegalStateException(
                    "There is already an structure definition with the same name " + structure.getName() + ".");
        }
        // Classes in the default package are rejected even when their name is unique.
        if (elements.getPackageOf(element).isUnnamed()) {
            throw new IllegalStateException("Move this file [" + element.toString() + "] to a named package.");
        }
    }

}
