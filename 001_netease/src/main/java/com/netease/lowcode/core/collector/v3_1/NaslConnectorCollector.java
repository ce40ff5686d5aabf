/*
 * Collects a NASL connector during annotation processing from the single public, non-static class
 * annotated with @NaslConnector. It writes the connector's kind, jar coordinates, logics, creator,
 * tester, properties and triggers into the shared collected map. resolveAndPut drives everything:
 * initCollector caches the javac helpers and runs every structural check first, then each resolve
 * step reads the round's annotated elements and adds to one LanguageSpecificSettingsV31 kept under
 * "compilerInfoMap". Connector logics go through a stricter anonymous NaslLogicCollectorV31, while
 * creator properties and trigger parameters use its parameter path that skips verification. All
 * fields are set per call by initCollector, so every other method depends on it having run.
 */
package com.netease.lowcode.core.collector.v3_1;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.annotation.NaslConnector;
import com.netease.lowcode.core.annotation.NaslLogic;
import com.netease.lowcode.core.collector.v2_22.JavaTypeDeclaration;
import com.netease.lowcode.core.nasl.logic.Param;
import com.netease.lowcode.core.nasl.v3_1.GAV;
import com.netease.lowcode.core.nasl.v3_1.LanguageSpecificSettingsV31;
import com.netease.lowcode.core.nasl.v3_1.connector.ConnectorTrigger;
import com.netease.lowcode.core.nasl.v3_1.connector.JavaMethodDescribe;
import com.netease.lowcode.core.nasl.v3_1.connector.JavaParamDescribe;
import com.netease.lowcode.core.nasl.v3_1.connector.JavaReturnDescribe;
import com.netease.lowcode.core.nasl.v3_1.connector.MsgTriggerEvent;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import com.netease.lowcode.core.util.MapUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.Trees;
import com.sun.tools.javac.code.Attribute;
import com.sun.tools.javac.code.Symbol;
import com.sun.tools.javac.processing.JavacProcessingEnvironment;
import com.sun.tools.javac.tree.TreeMaker;

import java.lang.annotation.Annotation;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;

@SupportedVersionRange("[3.1, 3.8)")
public class NaslConnectorCollector implements NaslCollector {
    /**
     * MessageFormat pattern in which {0} is the annotation class name and {1} the list of elements
     * found; it is used when an annotation meant for one method appears on zero or several.
     */
    protected static final String ANNOTATION_ERROR_MESSAGE = "Only one method can add the {0} annotation, but this annotation is found on the following methods:{1}.";
    protected static final String PUBLIC_METHOD_ERROR_MESSAGE = "{0} must be marked on public methods.";
    protected static final String TRIGGERS = "triggers";
    protected static final String PROPERTIES = "properties";
    protected static final String CONNECTOR_KIND = "connectorKind";

    /**
     * Read from the "name" entry of the collected map and passed to type resolution when Java
     * parameter and return descriptions are built.
     */
    protected String libraryName;

    protected RoundEnvironment roundEnv;

    protected Trees trees;

    protected TreeMaker treeMaker;

    protected ClassTree tree;

    protected Element element;

    protected Elements elements;


    protected NaslEnvironment naslEnvironment;

    protected NaslCollection naslCollection;

    /**
     * Built fresh by getNaslLogicCollector on each initCollector call, so its stricter rules apply
     * to the connector logics of this run.
     */
    protected NaslLogicCollectorV31 naslLogicCollector;


    @Override
    public void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, NaslCollection naslCollection, Element element, Map<String, Object> collected) {
        initCollector(roundEnv, processingEnv, naslCollection, element, collected);
        // Reuses any settings already stored under "compilerInfoMap" or creates them. The logic
        // collector's putJavaDeclaration uses computeIfAbsent on the same key, so declarations it
        // stores land in this same instance, which is put back at the end.
        LanguageSpecificSettingsV31 settings = (LanguageSpecificSettingsV31) collected.computeIfAbsent("compilerInfoMap", k -> new LanguageSpecificSettingsV31());
        resolveConnectorImage(collected);
        this.resolveConnectorKind(collected);
        this.resolveConnectorJar(settings, collected);
        this.resolveLogics(processingEnv, collected);
        // Creator and tester each go through resolve, which requires exactly one annotated method,
        // records its Java declaration and then stores its method description.
        this.resolve(settings, NaslConnector.Creator.class, (s, e) -> s.setBeanCreator(this.constructJavaMethodDescribe(e)));
        this.resolve(settings, NaslConnector.Tester.class, (s, e) -> s.setBeanTester(this.constructJavaMethodDescribe(e)));
        this.resolveProperties(collected);
        this.resolveTriggers(collected);
        collected.put("compilerInfoMap", settings);
    }

    @Override
    public boolean isSupportElement(Element element) {
        // Only classes qualify; interfaces, enums and other element kinds are not collected.
        return element.getKind() == ElementKind.CLASS;
    }

    protected void initCollector(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, NaslCollection naslCollection, Element element, Map<String, Object> collected) {
        this.elements = processingEnv.getElementUtils();
        this.libraryName = MapUtils.getString(collected, "name");
        this.trees = Trees.instance(processingEnv);
        this.treeMaker = TreeMaker.instance(((JavacProcessingEnvironment) processingEnv).getContext());
        // The cast relies on isSupportElement having accepted the element;
        // validateConnectorElement checks the modifiers of this class tree.
        this.tree = trees.getTree((TypeElement) element);
        this.roundEnv = roundEnv;
        this.element = element;
        this.naslCollection = naslCollection;
        this.naslEnvironment = naslCollection.getNaslEnvironment();
        // The element is marked before validation, so it stays marked even when a check below
        // throws.
        this.naslCollection.markAsProcessed(element);
        this.naslLogicCollector = getNaslLogicCollector();
        // Runs last because it reads the fields set above; any broken rule throws
        // IllegalStateException and ends the whole collection.
        validateConnectorElement();
    }

    protected NaslLogicCollectorV31 getNaslLogicCollector() {
        // Anonymous subclass that tightens the normal logic rules: the method must be public, and
        // array-typed (spread) parameters and function-typed parameters are rejected.
        // resolveParamsIgnoreParamVerify builds Params without calling resolveParam or
        // validateParam, so creator properties and trigger parameters are not subject to these
        // checks.
        return new NaslLogicCollectorV31() {
            @Override
            protected void validateElement() {
                if (!tree.getModifiers().getFlags().containsAll(SetUtils.unmodifiableSet(Modifier.PUBLIC))) {
                    throw new IllegalStateException(MessageFormat.format(PUBLIC_METHOD_ERROR_MESSAGE, naslEnvironment.getLogicAnnotation(element)));
                }
            }

            @Override
            protected Param resolveParam(VariableTree parameter) {
                // An array type, such as String[] or a varargs parameter, ends collection here
                // before the base class resolves it.
                if (parameter.getType().getKind() == Tree.Kind.ARRAY_TYPE) {
                    throw new IllegalStateException("Spread operator is not supported in NASL connector mode.");
                }
                return super.resolveParam(parameter);
            }

            @Override
            protected void validateParam(Param param) {
                super.validateParam(param);
                naslTypeElementMembers.checkIfContainsTypeKind(param.getTypeAnnotation(),
                        "function", "The param type defined as function is not supported.");

            }
        };
    }

    /**
     * Does nothing here; it is protected and is called early in resolveAndPut, so a subclass can
     * add image data at that point.
     */
    protected void resolveConnectorImage(Map<String, Object> collected) {
    }

    protected void resolveConnectorKind(Map<String, Object> collected) {
        String connectorKind = element.getAnnotation(NaslConnector.class).connectorKind();
        // Example: a connectorKind of "", "   " or "app" throws, while "mq" is stored under
        // "connectorKind".
        if (StringUtils.isBlank(connectorKind) || connectorKind.equals("app")) {
            throw new IllegalStateException("connector kind can not be blank or equals to app.");
        }
        collected.put(CONNECTOR_KIND, connectorKind);
    }

    protected void resolveConnectorJar(LanguageSpecificSettingsV31 settings, Map<String, Object> collected) {
        // Expects "externalDependencyMap" to be in the collected map already, holding a "maven"
        // list; only the first entry's groupId, artifactId and version become the connector jar
        // coordinates.
        Map<String, List<Map<String, String>>> external = (Map<String, List<Map<String, String>>>) MapUtils.get(collected, "externalDependencyMap");
        Map<String, String> maven = IterableUtils.first(external.get("maven"));
        settings.setConnectorJar(new GAV(maven.get("groupId"), maven.get("artifactId"), maven.get("version")));
    }

    protected void resolveLogics(ProcessingEnvironment processingEnv, Map<String, Object> collected) {
        // Every @NaslConnector.Logic method in the round is processed. Each is checked for kind
        // support and for being declared in the connector class before its annotation is appended
        // and it is collected.
        Set<? extends Element> connectorLogics = roundEnv.getElementsAnnotatedWith(NaslConnector.Logic.class);
        for (Element logic : connectorLogics) {
            if (!naslLogicCollector.isSupportElement(logic)) {
                throw new IllegalStateException("The logic " + logic + " is not supported.");
            }
            validateOwnerAnnotation(logic);
            // Has to come before resolveAndPut so that the method symbol already carries the
            // nested logic annotation when the logic collector reads it.
            appendNaslLogicAnnotation(logic);
            naslLogicCollector.resolveAndPut(roundEnv, processingEnv, naslCollection, logic, collected);
        }
    }

    protected void resolve(LanguageSpecificSettingsV31 settings, Class<? extends Annotation> annotation, BiConsumer<LanguageSpecificSettingsV31, Symbol.MethodSymbol> consumer) {
        Symbol.MethodSymbol resolvedElement = getSingleElementAnnotatedWith(annotation);
        validateOwnerAnnotation(resolvedElement);
        // The declaration type is "logic" and its name is the method's simple name; it is added to
        // the settings' Java list before the consumer sets the bean creator or tester.
        settings.getJava().add(naslLogicCollector.constructJavaDeclaration(elements, "logic", resolvedElement.getSimpleName().toString(),
                resolvedElement, trees.getTree(resolvedElement)));
        consumer.accept(settings, resolvedElement);
    }

    private void resolveProperties(Map<String, Object> collected) {
        Symbol.MethodSymbol creatorMethod = this.getSingleElementAnnotatedWith(NaslConnector.Creator.class);
        // Connector properties are exactly the creator's parameters; because
        // validateCreatorAndTesterParams forces the tester to have the same names and types, they
        // describe the tester too.
        collected.put(PROPERTIES, naslLogicCollector.resolveParamsIgnoreParamVerify(creatorMethod, trees.getTree(creatorMethod)));
    }

    private void resolveTriggers(Map<String, Object> collected) {
        // Extends any trigger list already collected rather than replacing it.
        List<ConnectorTrigger> triggers = (List<ConnectorTrigger>) collected.computeIfAbsent(TRIGGERS, k -> new ArrayList<>());
        for (Element triggerElement : roundEnv.getElementsAnnotatedWith(NaslConnector.Trigger.class)) {
            ConnectorTrigger trigger = new ConnectorTrigger()
                    .setName(naslEnvironment.validateNameIsIllegal(triggerElement.getSimpleName().toString()));
            MsgTriggerEvent msgTriggerEvent = new MsgTriggerEvent();
            List<Param> params = naslLogicCollector.resolveParamsIgnoreParamVerify(triggerElement, trees.getTree((Symbol.MethodSymbol) triggerElement));
            if (CollectionUtils.isNotEmpty(params)) {
                // The last parameter is removed and its type becomes the callback logic; the rest
                // are the trigger's properties. Example: a trigger (String topic, Integer qos,
                // callback) yields properties topic and qos plus the callback's type annotation.
                // With no parameters the properties list is empty and no callback is set.
                msgTriggerEvent.setCallBackLogic(params.remove(params.size() - 1).getTypeAnnotation());
            }
            msgTriggerEvent.setProperties(params);
            trigger.setTriggerEvent(msgTriggerEvent);
            triggers.add(trigger);
        }
        collected.put(TRIGGERS, triggers);
    }

    protected JavaMethodDescribe constructJavaMethodDescribe(Symbol.MethodSymbol method) {
        MethodTree methodTree = trees.getTree(method);
        // The method name goes through validateNameIsIllegal, and the main class is the owning
        // class's qualified name.
        JavaMethodDescribe methodDescribe = new JavaMethodDescribe()
                .setMethod(naslEnvironment.validateNameIsIllegal(method.getSimpleName().toString()))
                .setMainClass(method.owner.getQualifiedName().toString())
                .setReturnClass(constructJavaReturnDescribe(methodTree));
        // Parameters keep their declaration order, and each is described by
        // constructJavaTypeDescribe.
        methodDescribe.getParams().addAll(methodTree.getParameters().stream().map(this::constructJavaTypeDescribe).collect(Collectors.toList()));
        return methodDescribe;
    }

    protected JavaParamDescribe constructJavaTypeDescribe(VariableTree variable) {
        return new JavaParamDescribe()
                .setJavaParamName(variable.getName().toString())
                .setJavaClass(JavaTypeDeclaration.getJavaTypeOrStructureNamespace(variable.getType(), roundEnv, this.libraryName, naslCollection.getNaslTypeElementMembers()));
    }

    protected JavaReturnDescribe constructJavaReturnDescribe(MethodTree method) {
        // Splits the resolved full name at its last dot, so "com.example.Result" gives package
        // "com.example" and class "Result".
        String fullPathName = JavaTypeDeclaration.getJavaTypeOrStructureName(method.getReturnType(), roundEnv, this.libraryName, naslCollection.getNaslTypeElementMembers());
        return new JavaReturnDescribe()
                .setPackageName(StringUtils.substringBeforeLast(fullPathName, "."))
                .setJavaClassName(StringUtils.substringAfterLast(fullPathName, "."));
    }

    protected void validateConnectorElement() {
        // A static nested connector class is rejected before the public check runs.
        if (tree.getModifiers().getFlags().contains(Modifier.STATIC)) {
            throw new IllegalStateException(element + " is not supported to be defined as static nested class.");
        }
        if (!tree.getModifiers().getFlags().contains(Modifier.PUBLIC)) {
            throw new IllegalStateException(naslEnvironment.getConnectorAnnotation(element) + " must be marked on public class.");
        }
        Set<? extends Element> connectors = roundEnv.getElementsAnnotatedWith(NaslConnector.class);
        // Counts annotated classes across the whole round, so two connector classes compiled
        // together fail here.
        if (connectors.size() > 1) {
            throw new IllegalStateException("Only one class can add the "
                    + "@" + naslEnvironment.getConnectorAnnotation(element).getAnnotationType() + " annotation, "
                    + "but this annotation is found on the following classes:" + new ArrayList<>(connectors) + ".");
        }
        Set<? extends Element> logics = roundEnv.getElementsAnnotatedWith(NaslLogic.class);
        // Plain @NaslLogic is forbidden anywhere in the round in connector mode, and the message
        // lists every method that uses it.
        if (!logics.isEmpty()) {
            throw new IllegalStateException("In nasl connector mode, the " + "@" + NaslLogic.class.getName() + " annotation cannot be used, "
                    + "but this annotation is found on the following methods:"
                    + logics.stream().map(logic -> (Symbol.MethodSymbol) logic).map(m -> naslCollection.getElementName(m)).collect(Collectors.toList()) + ".");
        }
        validateCreatorAndTesterParams();
    }

    protected void appendNaslLogicAnnotation(Element logic) {
        // Reads the "value" member of the method's @NaslConnector.Logic as a nested annotation,
        // falling back to its default, and appends it to the method symbol's attributes.
        Attribute.Compound value = naslEnvironment.getElementValueWithDefault(
                naslEnvironment.getAnnotation(logic, NaslConnector.Logic.class.getName()), "value", Attribute.Compound.class);
        ((Symbol.MethodSymbol) logic).appendAttributes(com.sun.tools.javac.util.List.of(value));
    }

    protected void validateOwnerAnnotation(Element method) {
        // Passes only when the method's owning class carries @NaslConnector; any other owner
        // throws. The cast means an element that is not a method fails here.
        if (((Symbol.MethodSymbol) method).owner.getAnnotation(NaslConnector.class) != null) {
            return;
        }
        throw new IllegalStateException("The method " + naslCollection.getElementName(method) + " must be defined in the class annotated with " +
                "@" + NaslConnector.class.getName() + ".");
    }

    protected Symbol.MethodSymbol getSingleElementAnnotatedWith(Class<? extends Annotation> annotation) {
        Set<? extends Element> creators = roundEnv.getElementsAnnotatedWith(annotation);
        // Exactly one annotated element is required: zero, or two or more, throw with a message
        // listing what was found. The single result is cast to a method symbol.
        if (creators.size() != 1) {
            throw new IllegalStateException(MessageFormat.format(ANNOTATION_ERROR_MESSAGE, annotation.getName(), new ArrayList<>(creators)));
        }
        return (Symbol.MethodSymbol) IterableUtils.first(creators);
    }

    protected void validateCreatorAndTesterParams() {
        Symbol.MethodSymbol creator = this.getSingleElementAnnotatedWith(NaslConnector.Creator.class);
        Symbol.MethodSymbol tester = this.getSingleElementAnnotatedWith(NaslConnector.Tester.class);
        if (!creator.getModifiers().contains(Modifier.PUBLIC)) {
            throw new IllegalStateException(MessageFormat.format(PUBLIC_METHOD_ERROR_MESSAGE, NaslConnector.Creator.class.getName()));
        }
        if (!tester.getModifiers().contains(Modifier.PUBLIC)) {
            throw new IllegalStateException(MessageFormat.format(PUBLIC_METHOD_ERROR_MESSAGE, NaslConnector.Tester.class.getName()));
        }
        // Creator and tester must match parameter for parameter: first the same count, then at
        // each index the same type string and the same name. Example: creator(String url, Integer
        // port) against tester(String url, Long port) fails at index 1 on types.
        if (NumberUtils.compare(creator.getParameters().size(), tester.getParameters().size()) != 0) {
            throw new IllegalStateException("Creator and tester must contain the same number of parameters.");
        }
        for (int i = 0; i < creator.getParameters().size(); i++) {
            Symbol.VarSymbol creatorParam = creator.getParameters().get(i);
            Symbol.VarSymbol testerParam = tester.getParameters().get(i);
            if (!StringUtils.equals(creatorParam.type.toString(), testerParam.type.toString())) {
                throw new IllegalStateException("Creator and tester must contain consistent parameter types.");
            }
            if (!StringUtils.equals(creatorParam.name.toString(), testerParam.name.toString())) {
                throw new IllegalStateException("Creator and tester must contain consistent parameter names.");
            }
        }
    }
}
