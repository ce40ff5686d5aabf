/*
 * Wraps the compiler's processing environment so other code can find which marker annotation an
 * element carries, resolve the collector class for it, read annotation values with their defaults,
 * pull javadoc text, build type namespaces and reject reserved names. getCollector is the main
 * entry: it finds the annotation through getNaslAnnotation, calls NaslCollection.initCollection
 * while the static naslIdeVersion is still blank, checks version support, then turns the class
 * name from getCollectorWithDefault into a version-matched collector through NaslVersionUtils.
 * Every comment reader passes its text through commonProcessDoc, which removes line breaks and
 * trims.
 */
package com.netease.lowcode.core;

import com.netease.lowcode.core.annotation.NaslAnnotation;
import com.netease.lowcode.core.annotation.NaslConfiguration;
import com.netease.lowcode.core.annotation.NaslConnector;
import com.netease.lowcode.core.annotation.NaslLogic;
import com.netease.lowcode.core.annotation.NaslStructure;
import com.netease.lowcode.core.annotation.Required;
import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.collections4.ListUtils;
import com.netease.lowcode.core.util.NaslVersionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.Trees;
import com.sun.tools.javac.api.JavacTrees;
import com.sun.tools.javac.code.Attribute;
import com.sun.tools.javac.tree.DCTree;
import com.sun.tools.javac.tree.JCTree;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.util.Elements;

public class NaslEnvironment {

    /**
     * Name of the annotation element whose value names the collector class;
     * getCollectorWithDefault also capitalizes it to build the fallback name.
     */
    public static final String COLLECTOR_METHOD_NAME = "collector";

    /**
     * MessageFormat pattern where {0} is the library name and {1} the namespace segment, so
     * "mylib" with "logics" gives "extensions.mylib.logics".
     */
    public static final String REFERENCE_TYPE_NAMESPACE = "extensions.{0}.{1}";

    /**
     * These hold binary class names, so a nested annotation would contain '$'; getAnnotation
     * converts that before comparing.
     */
    public static final String NASL_LOGIC_ANNOTATION = NaslLogic.class.getName();

    public static final String NASL_STRUCTURE_ANNOTATION = NaslStructure.class.getName();

    public static final String NASL_CONFIGURATION_ANNOTATION = NaslConfiguration.class.getName();

    public static final String NASL_CONNECTOR_ANNOTATION = NaslConnector.class.getName();

    public static final String NASL_ANNOTATION_ANNOTATION = NaslAnnotation.class.getName();

    public static final String NASL_REQUIRED_ANNOTATION = Required.class.getName();

    /**
     * Only logic, structure, connector and annotation types have a segment here, so
     * getTypeNamespace throws for a configuration-annotated element.
     */
    private static final Map<String, String> ANNOTATION_NAMESPACE_MAPPERS;

    /**
     * Matched by List.contains, which is exact and case-sensitive: "class" is rejected but "Class"
     * passes. Each check scans the whole list.
     */
    private static final List<String> RESERVED_WORD = Collections.unmodifiableList(Arrays.asList(
            "abstract",
            "annotation",
            "any",
            "app",
            "apps",
            "arguments",
            "as",
            "assert",
            "attr",
            "attrs",
            "auth",
            "authentication",
            "authorization",
            "await",
            "boolean",
            "break",
            "browser",
            "by",
            "byte",
            "case",
            "cases",
            "catch",
            "char",
            "class",
            "collection",
            "com",
            "component",
            "components",
            "coms",
            "config",
            "configuration",
            "const",
            "constant",
            "constants",
            "constructor",
            "continue",
            "core",
            "dataSet",
            "dataSource",
            "database",
            "date",
            "datetime",
            "debug",
            "debugger",
            "def",
            "default",
            "delegate",
            "delete",
            "dep",
            "dependencies",
            "dependency",
            "deps",
            "do",
            "double",
            "dynamic",
            "elements",
            "element",
            "else",
            "entities",
            "entity",
            "enum",
            "enums",
            "eval",
            "events",
            "expect",
            "experimental",
            "export",
            "exports",
            "ext",
            "extends",
            "extension",
            "extensions",
            "external",
            "exts",
            "false",
            "field",
            "file",
            "final",
            "finally",
            "float",
            "for",
            "fs",
            "function",
            "get",
            "goto",
            "h5",
            "i18n",
            "if",
            "implements",
            "implicit",
            "import",
            "in",
            "infix",
            "inline",
            "inner",
            "inspect",
            "instanceof",
            "int",
            "interface",
            "interfaces",
            "internal",
            "is",
            "it",
            "lazy",
            "length",
            "let",
            "logging",
            "logic",
            "logics",
            "long",
            "match",
            "math",
            "message",
            "method",
            "methods",
            "mod",
            "mods",
            "module",
            "modules",
            "nasl",
            "native",
            "new",
            "number",
            "null",
            "object",
            "operator",
            "org",
            "organization",
            "out",
            "override",
            "package",
            "path",
            "pc",
            "private",
            "process",
            "processComponent",
            "processComponents",
            "processes",
            "property",
            "protected",
            "public",
            "require",
            "requires",
            "resource",
            "return",
            "returns",
            "role",
            "roles",
            "rule",
            "rules",
            "sealed",
            "serialization",
            "set",
            "short",
            "slot",
            "slots",
            "static",
            "storage",
            "strictfp",
            "string",
            "struct",
            "structure",
            "structures",
            "super",
            "suspend",
            "switch",
            "synchronized",
            "system",
            "theme",
            "this",
            "throw",
            "throws",
            "time",
            "trait",
            "transient",
            "true",
            "try",
            "typealias",
            "typeof",
            "ui",
            "util",
            "val",
            "validation",
            "var",
            "variable",
            "variables",
            "view",
            "viewComponent",
            "viewComponents",
            "views",
            "void",
            "volatile",
            "when",
            "where",
            "while",
            "with",
            "yield"));

    /**
     * Static, so one value is shared by every instance. getCollector reads blank as "not yet
     * initialized" and passes the value to each version check.
     */
    public static String naslIdeVersion;

    static {
        Map<String, String> mapper = new HashMap<>();
        mapper.put(NASL_LOGIC_ANNOTATION, "logics");
        mapper.put(NASL_STRUCTURE_ANNOTATION, "structures");
        mapper.put(NASL_CONNECTOR_ANNOTATION, "connectors");
        mapper.put(NASL_ANNOTATION_ANNOTATION, "annotations");
        ANNOTATION_NAMESPACE_MAPPERS = Collections.unmodifiableMap(mapper);
    }

    /**
     * Used both to expand annotation values with their defaults and to read field doc comments.
     */
    private final Elements elementUtils;

    /**
     * Later cast to JavacTrees, so the comment readers need javac's own Trees implementation.
     */
    private final Trees trees;

    NaslEnvironment(ProcessingEnvironment processingEnv) {
        this.elementUtils = processingEnv.getElementUtils();
        this.trees = Trees.instance(processingEnv);
    }

    /**
     * Returns null for an element with no marker annotation. Otherwise it returns the collector
     * for that annotation, or throws IllegalStateException when the collector rejects the element
     * kind.
     */
    public NaslCollector getCollector(
            Element element,
            RoundEnvironment roundEnv,
            NaslCollection naslCollection) {
        AnnotationMirror annotationMirror = getNaslAnnotation(element);
        if (Objects.isNull(annotationMirror)) {
            return null;
        }
        if (StringUtils.isBlank(naslIdeVersion)) {
            // 当首个标记注解出现时，初始化需加入的集合
            naslCollection.initCollection(roundEnv, element);
        }
        // Runs after the possible initCollection call, so the version it checks against is the one
        // current after that call.
        NaslVersionUtils.checkAnnotationVersionIsSupported(annotationMirror.getAnnotationType().toString(), naslIdeVersion);
        // The string is either the class named by the annotation's collector element or the
        // derived default name. NaslVersionUtils maps it to the class for the current version, and
        // the result must be a NaslCollector or the cast fails.
        NaslCollector naslCollector = (NaslCollector) NaslVersionUtils.getMatchedVersionClass(getCollectorWithDefault(annotationMirror, COLLECTOR_METHOD_NAME), naslIdeVersion, NaslVersionUtils.Type.COLLECTOR);
        if (!naslCollector.isSupportElement(element)) {
            throw new IllegalStateException("Annotation " + annotationMirror + " is not support for element " + element + ".");
        }
        return naslCollector;
    }

    public AnnotationMirror getNaslAnnotation(Element element) {
        return ObjectUtils.firstNonNull(
                getLogicAnnotation(element),
                getStructureAnnotation(element),
                getConfigurationAnnotation(element),
                getConnectorAnnotation(element),
                getAnnotationAnnotation(element));
    }

    public AnnotationMirror getStructureAnnotation(Element element) {
        return getAnnotation(element, NASL_STRUCTURE_ANNOTATION);
    }

    public AnnotationMirror getLogicAnnotation(Element element) {
        return getAnnotation(element, NASL_LOGIC_ANNOTATION);
    }

    public AnnotationMirror getConfigurationAnnotation(Element element) {
        return getAnnotation(element, NASL_CONFIGURATION_ANNOTATION);
    }

    public AnnotationMirror getConnectorAnnotation(Element element) {
        return getAnnotation(element, NASL_CONNECTOR_ANNOTATION);
    }

    public AnnotationMirror getAnnotationAnnotation(Element element) {
        return getAnnotation(element, NASL_ANNOTATION_ANNOTATION);
    }

    /**
     * Compares the annotation type's printed name with the given name, returning the first match
     * or null. A null element also yields null.
     */
    public AnnotationMirror getAnnotation(Element element, String type) {
        if (element == null) {
            return null;
        }
        for (AnnotationMirror annotation : element.getAnnotationMirrors()) {
            // nested class names use '$' in binary form but '.' in the annotation type name
            if (StringUtils.equals(StringUtils.replace(type, "$", "."), annotation.getAnnotationType().toString())) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * getElementValuesWithDefaults also includes elements the user left at their default. The
     * matching value is cast to a class attribute, and one that names an interface is skipped,
     * which falls through to the default. The default is the annotation's short name plus the
     * capitalized method name, e.g. NaslLogic with "collector" gives "NaslLogicCollector". Unlike
     * a found value, this name is unqualified.
     */
    public String getCollectorWithDefault(AnnotationMirror annotationMirror, String methodName) {
        if (Objects.isNull(annotationMirror)) {
            return null;
        }
        return elementUtils
                .getElementValuesWithDefaults(annotationMirror)
                .entrySet()
                .stream()
                .filter(e -> StringUtils.equals(e.getKey().getSimpleName().toString(), methodName))
                // 排除异常配置
                .filter(e -> ((Attribute.Class) e.getValue()).getValue().asElement().getKind() != ElementKind.INTERFACE)
                .findFirst()
                .map(e -> e.getValue().getValue().toString())
                .orElseGet(() -> ClassUtils.getShortClassName(annotationMirror.getAnnotationType().toString()) +
                        StringUtils.capitalize(methodName));
    }

    /**
     * Returns the first value under methodName that is an instance of clazz, with defaults
     * applied. It throws IllegalStateException when that element is missing or has a different
     * value type, and returns null only for a null mirror.
     */
    public <T> T getElementValueWithDefault(
            AnnotationMirror annotationMirror,
            String methodName,
            Class<? extends T> clazz) {
        if (Objects.isNull(annotationMirror)) {
            return null;
        }
        return elementUtils
                .getElementValuesWithDefaults(annotationMirror)
                .entrySet()
                .stream()
                .filter(e -> StringUtils.equals(e.getKey().getSimpleName().toString(), methodName))
                .filter(e -> clazz.isInstance(e.getValue()))
                .map(Map.Entry::getValue)
                .map(clazz::cast)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Annotation " + annotationMirror + " not contains method " + methodName + "."));
    }

    /**
     * Keeps only members of tree kind VARIABLE, dropping methods and nested classes. A null member
     * list gives an empty result.
     */
    public List<VariableTree> getAllVariables(ClassTree tree) {
        return ListUtils.emptyIfNull(tree.getMembers())
                .stream()
                .filter(t -> t.getKind() == Tree.Kind.VARIABLE)
                .map(VariableTree.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Reads only the first sentence of the javadoc and returns "" when there is none. Each
     * fragment is unescaped before joining, so any line breaks it yields are then removed by
     * commonProcessDoc.
     */
    public String getClassComment(Element element) {
        DocCommentTree docCommentTree = ((JavacTrees) trees).getDocCommentTree(trees.getPath(element));
        if (Objects.isNull(docCommentTree)) {
            return "";
        }
        return commonProcessDoc(ListUtils.emptyIfNull(docCommentTree.getFirstSentence())
                .stream()
                .map(doc -> StringEscapeUtils.unescapeJava(doc.toString()))
                .collect(Collectors.joining()));
    }

    /**
     * Reaches the field's symbol through javac's own declaration type and returns the whole doc
     * comment, not just the first sentence.
     */
    public String getVariableComment(VariableTree variable) {
        return commonProcessDoc(elementUtils.getDocComment(((JCTree.JCVariableDecl) variable).sym));
    }

    public String getMethodParameterComment(Element element, String parameterName) {
        DocCommentTree docCommentTree = ((JavacTrees) trees).getDocCommentTree(trees.getPath(element));
        if (Objects.isNull(docCommentTree)) {
            return "";
        }
        return commonProcessDoc(ListUtils.emptyIfNull(((DCTree.DCDocComment) docCommentTree).tags)
                .stream()
                .filter(doc -> doc.getKind() == DocTree.Kind.PARAM)
                .map(DCTree.DCParam.class::cast)
                .filter(p -> StringUtils.equals(p.name.toString(), parameterName))
                .findFirst()
                .map(p -> p.getDescription().stream().map(doc -> StringEscapeUtils.unescapeJava(doc.toString())).collect(Collectors.joining()))
                .orElse(null));
    }

    public String getMethodReturnComment(Element element) {
        DocCommentTree docCommentTree = ((JavacTrees) trees).getDocCommentTree(trees.getPath(element));
        if (Objects.isNull(docCommentTree)) {
            return "";
        }
        return commonProcessDoc(ListUtils.emptyIfNull(((DCTree.DCDocComment) docCommentTree).tags)
                .stream()
                .filter(doc -> doc.getKind() == DocTree.Kind.RETURN)
                .map(DCTree.DCReturn.class::cast)
                .findFirst()
                .map(p -> p.getDescription().stream().map(doc -> StringEscapeUtils.unescapeJava(doc.toString())).collect(Collectors.joining()))
                .orElse(null));
    }

    /**
     * Throws for unmarked elements and for annotation types with no namespace segment. For library
     * "lib", a connector gives "extensions.lib.connectors". A structure whose typeNamespaceAlias
     * is "models" gives "extensions.lib.models", or "extensions.lib.structures" when the alias is
     * blank.
     */
    public String getTypeNamespace(Element element, String libraryName) {
        AnnotationMirror annotation = getNaslAnnotation(element);
        if (Objects.isNull(annotation)) {
            throw new IllegalStateException("Element " + element + " not mark as nasl metadata.");
        }
        if (!ANNOTATION_NAMESPACE_MAPPERS.containsKey(annotation.getAnnotationType().toString())) {
            throw new IllegalStateException("Element " + element + " not mark as nasl metadata.");
        }
        if (StringUtils.equals(annotation.getAnnotationType().toString(), NASL_STRUCTURE_ANNOTATION)) {
            // firstNonBlank falls back to "structures" when the alias is empty or only whitespace.
            String namespace = StringUtils.firstNonBlank(
                    getElementValueWithDefault(annotation, "typeNamespaceAlias", Attribute.Constant.class).getValue().toString(),
                    ANNOTATION_NAMESPACE_MAPPERS.get(annotation.getAnnotationType().toString()));
            return MessageFormat.format(REFERENCE_TYPE_NAMESPACE, libraryName, namespace);
        }
        return MessageFormat.format(REFERENCE_TYPE_NAMESPACE, libraryName, ANNOTATION_NAMESPACE_MAPPERS.get(annotation.getAnnotationType().toString()));
    }

    /**
     * Returns the name unchanged so callers can validate and use it in one expression.
     */
    public String validateNameIsIllegal(String name) {
        if (RESERVED_WORD.contains(name)) {
            throw new IllegalStateException("Name [" + name + "] is reserved word, please rename.");
        }
        return name;
    }

    /**
     * Static, so the new value applies to every instance and changes whether getCollector calls
     * initCollection again.
     */
    public static void setNaslIdeVersion(String naslIdeVersion) {
        NaslEnvironment.naslIdeVersion = naslIdeVersion;
    }

    /**
     * Deletes every '\n' and '\r' without inserting a space, so "first\nsecond" becomes
     * "firstsecond", then trims. Null input gives null.
     */
    private String commonProcessDoc(String text) {
        return StringUtils.trim(StringUtils.replaceEach(text, new String[]{CharUtils.toString('\n'), CharUtils.toString('\r')}, new String[]{"", ""}));
    }
}
