/*
 * Collects one annotated class as a structure. It builds the structure from the class name,
 * comment and properties, rejects duplicate names and unnamed packages, and adds it to the shared
 * structure set. It then records a Java declaration that maps each variable of the class to its
 * Java type in the shared compiler settings.
 */
package com.netease.lowcode.core.collector.v2_22;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_19.NaslStructureCollectorV219;
import com.netease.lowcode.core.nasl.v2_22.JavaDeclarationV222;
import com.netease.lowcode.core.nasl.v2_22.LanguageSpecificSettingsV222;
import com.netease.lowcode.core.nasl.v2_22.structure.StructureV222;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;

@SupportedVersionRange("[2.22, 3.1)")
public class NaslStructureCollectorV222 extends NaslStructureCollectorV219 {

    @Override
    public void resolveAndPut(RoundEnvironment roundEnv,
                              ProcessingEnvironment env,
                              NaslCollection naslCollection,
                              Element element,
                              Map<String, Object> collected) {
        initCollector(roundEnv, env, naslCollection, element, collected);

        // Reuses the set of earlier structures so the duplicate check sees them; insertion order
        // is preserved.
        Set<StructureV222> structures = (Set<StructureV222>) collected.computeIfAbsent(STRUCTURE_MODULARITY_NAME, k -> new LinkedHashSet<>());
        StructureV222 structure = constructStructureV222();
        // Checked before adding, so a rejected structure leaves the set and the settings
        // untouched.
        validateStructureV222IsLegal(structures, structure);

        structures.add(structure);
        collected.put(STRUCTURE_MODULARITY_NAME, structures);
        addJavaDeclaration(structure.getConcept(), structure.getName(), collected);

    }

    protected void addJavaDeclaration(String structureConcept, String name, Map<String, Object> collected) {
        // Uses the same settings key as the logic collector, so structure and logic declarations
        // accumulate in one object.
        LanguageSpecificSettingsV222 settings = (LanguageSpecificSettingsV222) collected.computeIfAbsent("compilerInfoMap", k -> new LanguageSpecificSettingsV222());
        // Unlike the logic declaration, this type map is a plain HashMap with no return entry, so
        // variable order is not kept. A class with Long id and String name yields id: Long and
        // name: String, and a primitive field such as int throws.
        settings.addJavaDeclaration(new JavaDeclarationV222()
                .setType(StringUtils.lowerCase(structureConcept))
                .setNaslName(name)
                .setPackageName(this.elements.getPackageOf(this.element).toString())
                .setClassName(this.element.getSimpleName().toString())
                .setJavaTypes(naslEnvironment.getAllVariables(tree)
                        .stream()
                        .collect(Collectors.toMap(
                                        v -> v.getName().toString()
                                        , v -> JavaTypeDeclaration.getJavaType(v.getType())
                                        , (k1, k2) -> k2
                                )
                        )
                ));
    }

    protected StructureV222 constructStructureV222() {
        StructureV222 structure = new StructureV222();
        // validateNameIsIllegal returns the name that is used, so the structure and its Java
        // declaration share it.
        structure.setName(naslEnvironment.validateNameIsIllegal(this.element.getSimpleName().toString()));
        structure.setDescription(naslEnvironment.getClassComment(this.element));
        structure.getProperties().addAll(constructStructureProperties());
        return structure;
    }

    protected void validateStructureV222IsLegal(Set<StructureV222> structures, StructureV222 structure) {
        // 是否存在同名的结构
        if (IterableUtils.matchesAny(structures, e -> StringUtils.equals(e.getName(), structure.getName()))) {
            // Names are compared exactly, so Foo and foo can coexist.
            throw new IllegalStateException("There is already an structure definition with the same name " + structure.getName() + ".");
        }
        // 是否处于一个具体化的package中
        if (this.elements.getPackageOf(this.element).isUnnamed()) {
            throw new IllegalStateException("Move this file [" + this.element.toString() + "] to a named package.");
        }
    }

}
