/*
 * Turns a Java class into a NASL annotation definition for versions 3.8 and later. resolveAndPut
 * first calls initCollector, which stores the processing context in fields and checks the class's
 * shape, so every later method depends on that call for the current element. The class name,
 * comment, target components and annotated public fields become the Annotation, and a Boolean
 * switch property named useAnno always ends up first among its properties. The result joins a
 * name-unique set under "annotations" in the shared collected map. A matching Java declaration,
 * with each field's Java type, goes into the "compilerInfoMap" settings.
 */
package com.netease.lowcode.core.collector.v3_8;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.NaslTypeElementMembers;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.annotation.NaslAnnotation;
import com.netease.lowcode.core.collector.v2_22.JavaTypeDeclaration;
import com.netease.lowcode.core.nasl.v2_22.JavaDeclarationV222;
import com.netease.lowcode.core.nasl.v3_1.LanguageSpecificSettingsV31;
import com.netease.lowcode.core.nasl.v3_8.annotation.Annotation;
import com.netease.lowcode.core.nasl.v3_8.annotation.AnnotationProperty;
import com.netease.lowcode.core.nasl.v3_8.annotation.Setter;
import com.netease.lowcode.core.nasl.v3_8.expression.DefaultValue;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.ListUtils;
import com.netease.lowcode.core.util.MapUtils;
import com.netease.lowcode.core.util.Predicate;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.Trees;
import com.sun.tools.javac.code.Symbol;
import com.sun.tools.javac.tree.JCTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;

@SupportedVersionRange("[3.8, *)")
public class NaslAnnotationCollector implements NaslCollector {

    /**
     * Key of the shared set of all annotations collected so far, which is what lets names be
     * checked across every annotation class of the library.
     */
    public static final String ANNOTATION_MODULARITY_NAME = "annotations";

    /**
     * Name of the Boolean property every annotation ends up with; a declared field of this name
     * must carry Property and be Boolean, otherwise addDummyProperty creates it.
     */
    public static final String DUMMY_PROPERTY_NAME = "useAnno";

    protected RoundEnvironment roundEnv;
    protected String libraryName;
    protected Trees trees;
    protected ClassTree tree;
    protected Elements elements;
    protected Element element;
    protected NaslEnvironment naslEnvironment;
    protected NaslCollection naslCollection;
    protected NaslTypeElementMembers naslTypeElementMembers;

    /**
     * Maps a test on a field's fully qualified type string to a factory building its property
     * editor; each test is an equality check on a distinct string, so at most one entry matches
     * even though HashMap order is unspecified.
     */
    protected final Map<Predicate<String>, Function<NaslAnnotation.Property, ?>> setterWrappers;

    /**
     * Maps a direct superclass's qualified name to the components used when applyTo is left empty.
     */
    protected final Map<String, List<String>> applyToMappers;

    public NaslAnnotationCollector() {
        this.setterWrappers = Collections.unmodifiableMap(constructSetterWrappers());
        this.applyToMappers = Collections.unmodifiableMap(constructApplyToMappers());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv,
        NaslCollection naslCollection, Element element,
        Map<String, Object> collected) {
        initCollector(roundEnv, processingEnv, naslCollection, element, collected);
        // The first call creates an insertion-ordered set; the cast is unchecked because the
        // collected map holds plain Objects.
        Set<Annotation> annotations = (Set<Annotation>) collected
            .computeIfAbsent(ANNOTATION_MODULARITY_NAME, k -> new LinkedHashSet<>());
        Annotation annotation = constructAnnotation();
        // Checking before add means a duplicate throws with the set unchanged.
        validateAnnotationIsLegal(annotations, annotation);
        annotations.add(annotation);
        collected.put(ANNOTATION_MODULARITY_NAME, annotations);
        addJavaDeclaration(annotation, collected);
    }

    protected void initCollector(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv,
        NaslCollection naslCollection, Element element, Map<String, Object> collected) {
        this.elements = processingEnv.getElementUtils();
        this.trees = Trees.instance(processingEnv);
        // The cast holds because isSupportElement admits only classes.
        this.tree = trees.getTree((TypeElement) element);
        this.roundEnv = roundEnv;
        this.element = element;
        this.naslCollection = naslCollection;
        // The library name from the collected map's "name" entry is passed to every type
        // annotation lookup.
        this.libraryName = MapUtils.getString(collected, "name");
        this.naslEnvironment = naslCollection.getNaslEnvironment();
        this.naslTypeElementMembers = naslCollection.getNaslTypeElementMembers();
        // The element is marked processed before validateElement runs, so it stays marked even if
        // validation throws.
        this.naslCollection.markAsProcessed(element);
        validateElement();
    }

    protected void validateElement() {
        // On a class tree the static flag appears only for nested classes, so this rejects static
        // nested classes.
        if (tree.getModifiers().getFlags().contains(Modifier.STATIC)) {
            throw new IllegalStateException(
                element + " is not supported to be defined as static nested class.");
        }
        if (!tree.getModifiers().getFlags().contains(Modifier.PUBLIC)) {
            throw new IllegalStateException(naslEnvironment.getStructureAnnotation(element)
                + " must be marked on public class.");
        }
        // Scans the declared methods for a constructor named <init> with no parameters; a class
        // whose constructors all take arguments throws here.
        if (tree.getMembers().stream()
            .filter(m -> m.getKind() == Tree.Kind.METHOD)
            .map(m -> (JCTree.JCMethodDecl) m)
            .noneMatch(
                m -> m.getName().contentEquals("<init>") && CollectionUtils.isEmpty(
                    m.getParameters()))) {
            throw new IllegalStateException(element + " must contain no argument constructor.");
        }
    }

    protected Annotation constructAnnotation() {
        Annotation annotation = new Annotation();
        annotation
            .setName(naslEnvironment.validateNameIsIllegal(element.getSimpleName().toString()));
        annotation.setDescription(naslEnvironment.getClassComment(element));
        annotation.setApplyTo(constructApplyTo());
        annotation.setProperties(constructProperties());
        return annotation;
    }

    protected List<String> constructApplyTo() {
        // An explicit applyTo wins; distinct drops repeated components before mapping them to
        // their string values.
        NaslAnnotation.Component[] components = element.getAnnotation(NaslAnnotation.class).applyTo();
        if (ArrayUtils.isNotEmpty(components)) {
            return Arrays.stream(components).distinct().map(NaslAnnotation.Component::getValue)
                .collect(Collectors.toList());
        }
        // Fallback on the direct superclass only, e.g. a class extending LCAPLogicAnnotation gets
        // the single LOGIC value; anything else gets an empty list.
        if (applyToMappers.containsKey(((Symbol.ClassSymbol) element).getSuperclass().toString())) {
            return applyToMappers.get(((Symbol.ClassSymbol) element).getSuperclass().toString());
        }
        return new ArrayList<>();
    }

    protected <T extends Setter> List<AnnotationProperty<T>> constructProperties() {
        List<AnnotationProperty<T>> properties = new ArrayList<>();
        // Collects every member, inherited ones included, that carries Property, keyed by simple
        // name; on a name clash the first annotation found is kept.
        Map<String, NaslAnnotation.Property> annotatedMember = elements
            .getAllMembers((Symbol.ClassSymbol) element)
            .stream()
            .filter(m -> Objects.nonNull(m.getAnnotation(NaslAnnotation.Property.class)))
            .collect(Collectors.toMap(m -> m.getSimpleName().toString(),
                m -> m.getAnnotation(NaslAnnotation.Property.class), (k1, k2) -> k1));
        // Properties follow the order of the variables returned for the tree, and an annotated
        // member becomes a property only if that list contains it.
        for (VariableTree variable : naslEnvironment.getAllVariables(tree)) {
            // A field named useAnno without Property is rejected here rather than silently
            // replaced by the dummy.
            if (StringUtils.equals(variable.getName().toString(), DUMMY_PROPERTY_NAME)
                && !annotatedMember.containsKey(variable.getName().toString())) {
                throw new IllegalStateException(
                    "[" + variable.getName().toString() + "] field must be annotated with @NaslAnnotation.Property.");
            }
            if (annotatedMember.containsKey(variable.getName().toString())) {
                properties.add(
                    resolveProperty(annotatedMember.get(variable.getName().toString()), variable));
            }
        }
        addDummyProperty(properties);
        return properties;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Setter> AnnotationProperty<T> resolveProperty(
        NaslAnnotation.Property property, VariableTree variable) {
        AnnotationProperty<T> annotationProperty = new AnnotationProperty<>();
        annotationProperty
            .setName(naslEnvironment.validateNameIsIllegal(variable.getName().toString()));
        // A null title becomes the empty string.
        annotationProperty.setTitle(StringUtils.defaultString(property.title()));
        annotationProperty
            .setTypeAnnotation(
                naslTypeElementMembers
                    .getRequiredTypeAnnotation(roundEnv, variable.getType(), libraryName));
        
        // The setter is chosen from the symbol's resolved type string, e.g. "java.lang.Integer"
        // gives a number input, "java.util.List<java.lang.String>" an enum select, and a primitive
        // "int" matches no entry and throws.
        annotationProperty
            .setSetter(
                setterWrappers
                    .entrySet()
                    .stream()
                    .filter(e -> e.getKey().evaluate(((JCTree.JCVariableDecl) variable).sym.type.toString()))
                    .findFirst()
                    .map(e -> (T) e.getValue().apply(property))
                    .orElseThrow(
                        () -> new IllegalStateException(
                            "Unsupported type [" + variable.getType().toString() + "] defined as nasl annotation property.")));
        
        // Only Boolean properties get a default; BooleanUtils.toBoolean turns "true" or "yes" into
        // true and an unrecognised or empty string into false.
        if (naslTypeElementMembers.containsTypeKindAndTypeName(
            annotationProperty.getTypeAnnotation(), "primitive",
            "Boolean")) {
            annotationProperty.setDefaultValue(
                DefaultValue.booleanLiteral(BooleanUtils.toBoolean(property.defaultValue())));
        }
        validateProperty(variable, annotationProperty);
        return annotationProperty;
    }

    protected <T extends Setter> void validateProperty(VariableTree variable,
        AnnotationProperty<T> annotationProperty) {
        if (!variable.getModifiers().getFlags().contains(Modifier.PUBLIC)) {
            throw new IllegalStateException(
                "[" + variable.getName().toString() + "] must be declared as public fields.");
        }
        // A declared useAnno must resolve to the primitive Boolean type, the same check
        // addDummyProperty uses to decide whether a dummy is needed.
        if (StringUtils.equals(annotationProperty.getName(), DUMMY_PROPERTY_NAME) && !naslTypeElementMembers
            .containsTypeKindAndTypeName(annotationProperty.getTypeAnnotation(),
                "primitive", "Boolean")) {
            throw new IllegalStateException(
                "[" + variable.getName().toString() + "] field must be set to type Boolean.");
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends Setter> void addDummyProperty(List<AnnotationProperty<T>> properties) {
        // A Boolean useAnno taken from a declared field already satisfies the rule, so no second
        // one is added.
        if (ListUtils.emptyIfNull(properties).stream().anyMatch(
            existing -> naslTypeElementMembers.containsTypeKindAndTypeName(
                existing.getTypeAnnotation(), "primitive", "Boolean")
                && StringUtils.equals(existing.getName(), DUMMY_PROPERTY_NAME))) {
            return;
        }
        AnnotationProperty<T> annotationProperty = new AnnotationProperty<>();
        annotationProperty.setName(DUMMY_PROPERTY_NAME);
        annotationProperty.setTitle("\u6b64\u5143\u7d20\u662f\u5426\u5e94\u7528\u6ce8\u89e3");
        annotationProperty
            .setTypeAnnotation(naslTypeElementMembers
                .getNaslPrimitiveType(Boolean.class.getName()));
        annotationProperty
            .setSetter(setterWrappers
                .entrySet()
                .stream()
                .filter(e -> e.getKey().evaluate(Boolean.class.getName()))
                .findFirst()
                .map(e -> (T) e.getValue().apply(null))
                .orElseThrow(
                    () -> new IllegalStateException(
                        "Unsupported type [" + Boolean.class.getName() + "] defined as nasl annotation property.")));
        annotationProperty.setDefaultValue(DefaultValue.booleanLiteral(Boolean.FALSE));
        // With properties [a, b, c] the result is [useAnno, b, c, a]; an empty list simply
        // receives the dummy.
        if (CollectionUtils.isEmpty(properties)) {
            properties.add(annotationProperty);
            return;
        }
        // put the dummy property first and move the former first property to the end
        properties.add(properties.set(0, annotationProperty));
    }

    protected void validateAnnotationIsLegal(Set<Annotation> annotations,
        Annotation annotation) {
        // Names are compared with every annotation already in the shared set, even ones from other
        // classes.
        if (IterableUtils.matchesAny(annotations,
            e -> StringUtils.equals(e.getName(), annotation.getName()))) {
            throw new IllegalStateException(
                "There is already an annotation definition with the same name " + annotation
                    .getName() + ".");
        }
        // A named package is required because its name becomes the declaration's package name.
        if (elements.getPackageOf(element).isUnnamed()) {
            throw new IllegalStateException(
                "Move this file [" + element.toString() + "] to a named package.");
        }
    }

    protected void addJavaDeclaration(Annotation annotation, Map<String, Object> collected) {
        // The settings object is created on first use and shared by all collectors writing to the
        // same map.
        LanguageSpecificSettingsV31 settings = (LanguageSpecificSettingsV31) collected
            .computeIfAbsent("compilerInfoMap", k -> new LanguageSpecificSettingsV31());
        // The type is the lowercased concept, and javaTypes covers every field returned for the
        // tree, annotated or not; duplicate field names keep the last type.
        settings.addJavaDeclaration(
            new JavaDeclarationV222().setType(
                StringUtils.lowerCase(annotation.getConcept()))
                .setNaslName(annotation.getName())
                .setPackageName(elements.getPackageOf(element).toString())
                .setClassName(element.getSimpleName().toString())
                .setJavaTypes(naslEnvironment.getAllVariables(tree).stream().collect(
                    Collectors.toMap(variable -> variable.getName().toString(),
                        variable -> JavaTypeDeclaration.getJavaType(
                            variable.getType()), (k1, k2) -> k2))));
    }

    @Override
    public boolean isSupportElement(Element element) {
        // Restricting to classes is what makes the TypeElement and ClassSymbol casts elsewhere
        // hold.
        return element.getKind() == ElementKind.CLASS;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Setter> Map<Predicate<String>, Function<NaslAnnotation.Property, T>> constructSetterWrappers() {
        // Integer, Long and Double share the number input; String uses a text input with the
        // Property's placeholder.
        Map<Predicate<String>, Function<NaslAnnotation.Property, T>> wrappers = new HashMap<>();
        wrappers.put(t -> StringUtils.equals(t, String.class.getName()),
            p -> (T) Setter.constructInputSetter(p.placeholder()));
        wrappers.put(t -> StringUtils.equals(t, Integer.class.getName()),
            p -> (T) Setter.constructNumberInputSetter(p.placeholder()));
        wrappers.put(t -> StringUtils.equals(t, Long.class.getName()),
            p -> (T) Setter.constructNumberInputSetter(p.placeholder()));
        wrappers.put(t -> StringUtils.equals(t, Double.class.getName()),
            p -> (T) Setter.constructNumberInputSetter(p.placeholder()));
        wrappers.put(t -> StringUtils.equals(t, Boolean.class.getName()),
            p -> (T) Setter.constructSwitchSetter());
        wrappers.put(t -> {
            return StringUtils.equals(t, List.class.getName() + '<' + String.class.getName() + '>');},
            p -> {
                Setter.EnumSelectSetter selectSetter = Setter.constructEnumSelectSetter();
                selectSetter.setMultiple(p.multiple());
                // A null options array becomes empty; the TreeSet sorts options by title and, on
                // equal titles, keeps the first option added.
                Set<Setter.Option> options = Arrays.stream(ArrayUtils.nullToEmpty(p.options()))
                    .map(NaslAnnotation.Option.class::cast)
                    .map(option -> new Setter.Option(option.title(), option.value()))
                    .collect(Collectors.toCollection(
                        () -> new TreeSet<>(Comparator.comparing(Setter.Option::getTitle))));
                selectSetter.setOptions(new ArrayList<>(options));
                return (T) selectSetter;
            });
        return wrappers;
    }

    protected Map<String, List<String>> constructApplyToMappers() {
        // Keys must be fully qualified names, as they are compared with the superclass's toString.
        Map<String, List<String>> mappers = new HashMap<>();
        mappers.put("com.netease.lowcode.annotation.LCAPLogicAnnotation",
            Collections.singletonList(NaslAnnotation.Component.LOGIC.getValue()));
        mappers.put("com.netease.lowcode.annotation.LCAPSQLAnnotation",
            Collections.singletonList(NaslAnnotation.Component.ENTITY.getValue()));
        return mappers;
    }
}
