/*
 * Turns each class element carrying the structure annotation into a Structure model and adds it to
 * an ordered set under "structures" in the shared collected map. resolveAndPut calls initCollector
 * first, which caches the processing context in fields, marks the element processed, and rejects
 * classes that are static, non-public or lack a no-argument constructor. constructStructure then
 * builds the name, description and package, plus one property per variable returned by
 * naslEnvironment.getAllVariables. Because state lives in instance fields, every later step
 * depends on initCollector having run for the same element.
 */
package com.netease.lowcode.core.collector;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.NaslTypeElementMembers;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.nasl.structure.Structure;
import com.netease.lowcode.core.nasl.structure.StructureProperty;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import com.netease.lowcode.core.util.MapUtils;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.Trees;
import com.sun.tools.javac.tree.JCTree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;

/**
 * <p>Descriptions: 处理带有 Structure 注解的数据结构
 */
@SupportedVersionRange("[2.14, 2.19)")
public class NaslStructureCollector implements NaslCollector {

    /**
     * Key under which the Set<Structure> is kept in collected.
     */
    protected static final String STRUCTURE_MODULARITY_NAME = "structures";

    /**
     * Taken from collected's "name" entry and passed to every property type lookup.
     */
    protected String libraryName;
    protected RoundEnvironment roundEnv;
    protected Trees trees;
    protected ClassTree tree;
    protected Elements elements;
    protected Element element;
    protected NaslEnvironment naslEnvironment;
    protected NaslCollection naslCollection;
    protected NaslTypeElementMembers naslTypeElementMembers;

    @Override
    public void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, NaslCollection naslCollection, Element element,
                              Map<String, Object> collected) {
        initCollector(roundEnv, processingEnv, naslCollection, element, collected);
        // Raw-type cast: any value already under this key is treated as a set of Structures. The
        // first structure creates an insertion-ordered set.
        Set<Structure> structures = (Set) collected.computeIfAbsent(STRUCTURE_MODULARITY_NAME, k -> new LinkedHashSet<>());
        Structure structure = constructStructure();
        // Checked before adding, so a second class with an already-seen name throws.
        validateStructureIsLegal(structures, structure);
        structures.add(structure);
        collected.put(STRUCTURE_MODULARITY_NAME, structures);
    }

    @Override
    public boolean isSupportElement(Element element) {
        // Only ElementKind.CLASS passes, so interfaces and enums are not collected, and
        // initCollector's TypeElement cast holds.
        return element.getKind() == ElementKind.CLASS;
    }

    protected void initCollector(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, NaslCollection naslCollection, Element element, Map<String, Object> collected) {
        elements = processingEnv.getElementUtils();
        trees = Trees.instance(processingEnv);
        // Source tree of the class; its modifiers and members drive the checks below and the
        // property list.
        tree = trees.getTree((TypeElement) element);
        this.roundEnv = roundEnv;
        this.element = element;
        this.naslCollection = naslCollection;
        this.naslEnvironment = naslCollection.getNaslEnvironment();
        this.naslTypeElementMembers = naslCollection.getNaslTypeElementMembers();
        this.libraryName = MapUtils.getString(collected, "name");
        // Marked processed before the checks below, so a rejected class is still recorded as
        // processed.
        this.naslCollection.markAsProcessed(element);

        // A static modifier can only sit on a nested class, so this rejects static nested classes;
        // non-static inner classes are not stopped here.
        if (tree.getModifiers().getFlags().contains(Modifier.STATIC)) {
            throw new IllegalStateException(element + " is not supported to be defined as static nested class.");
        }

        if (!(tree.getModifiers().getFlags()
                .contains(Modifier.PUBLIC))) {
            throw new IllegalStateException(naslEnvironment.getStructureAnnotation(element) + " must be marked on public class.");
        }

        // Scans the member trees for a constructor (named <init> in javac trees) with no
        // parameters; for example, a class declaring only Foo(String s) fails.
        if (tree.getMembers().stream()
                .filter(m -> m.getKind() == Tree.Kind.METHOD)
                .map(m -> (JCTree.JCMethodDecl) m)
                .noneMatch(m -> m.getName().contentEquals("<init>") && CollectionUtils.isEmpty(m.getParameters()))) {
            throw new IllegalStateException(element + " must contain no argument constructor.");
        }

    }

    protected Structure constructStructure() {
        Structure structure = new Structure();
        structure.setName(naslEnvironment.validateNameIsIllegal(element.getSimpleName().toString()));
        structure.setDescription(naslEnvironment.getClassComment(element));
        // Only the package is recorded here, unlike NaslLogicCollector, which also adds the owning
        // class name.
        structure.addPackage(elements.getPackageOf(element).toString());
        structure.getProperties().addAll(constructStructureProperties());
        return structure;
    }

    protected List<StructureProperty> constructStructureProperties() {
        List<StructureProperty> properties = new ArrayList<>();
        // Produces one property per variable from getAllVariables, in that order; if any variable
        // fails resolveProperty, the whole structure fails.
        for (VariableTree variable : naslEnvironment.getAllVariables(tree)) {
            properties.add(resolveProperty(variable));
        }

        return properties;
    }

    protected StructureProperty resolveProperty(VariableTree variable) {
        StructureProperty structureProperty = new StructureProperty();
        // A non-public variable aborts with an exception, so a private field with getters is not
        // accepted.
        if (!variable.getModifiers().getFlags().contains(Modifier.PUBLIC)) {
            throw new IllegalStateException("[" + variable.getName().toString() + "] must be declared as public fields.");
        }
        // The type is resolved before the name check, so a type problem is reported ahead of an
        // illegal field name.
        structureProperty.setTypeAnnotation(naslTypeElementMembers.getRequiredTypeAnnotation(roundEnv, variable.getType(), libraryName));
        structureProperty.setName(naslEnvironment.validateNameIsIllegal(variable.getName().toString()));
        structureProperty.setDescription(naslEnvironment.getVariableComment(variable));
        // Required-ness is read from the javac symbol of the field declaration; the cast relies on
        // javac trees.
        structureProperty.setRequired(naslTypeElementMembers.isNASLRequired(((JCTree.JCVariableDecl) variable).sym));
        // Rejects a property whose type annotation contains the "function" type kind, using the
        // given message.
        naslTypeElementMembers.checkIfContainsTypeKind(structureProperty.getTypeAnnotation(), "function", "Function type is not supported.");
        return structureProperty;
    }

    protected void validateStructureIsLegal(Set<Structure> structures, Structure structure) {
        // Names compare case-sensitively, so structures named "Item" and "item" both pass.
        if (IterableUtils.matchesAny(structures, e -> StringUtils.equals(e.getName(), structure.getName()))) {
            throw new IllegalStateException("There is already an structure definition with the same name " + structure.getName() + ".");
        }
        // Classes in the default package are rejected, but only after the duplicate-name check has
        // passed.
        if (elements.getPackageOf(element).isUnnamed()) {
            throw new IllegalStateException("Move this file [" + element.toString() + "] to a named package.");
        }
    }

}
