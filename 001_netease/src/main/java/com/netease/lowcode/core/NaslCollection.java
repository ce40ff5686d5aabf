/*
 * Gathers metadata about compiled source elements into one shared map and writes it as indented
 * JSON to META-INF/nasl-metadata.json in the class output. The constructor first finds one user
 * class through the -sourcepath option, runs initCollection on it and feeds it to a meta-info
 * collector. initCollection runs the version collector and then picks version-matched helpers, a
 * default before-collector and before-written listeners. processElement asks NaslEnvironment for a
 * collector per element, and collect runs the before-collectors and that collector only the first
 * time an element's name is seen, then fires hooks registered for it. writeNaslData lets every
 * listener edit the map and then serializes it.
 */
package com.netease.lowcode.core;

import com.netease.lowcode.core.collector.NaslMetaInfoCollector;
import com.netease.lowcode.core.collector.NaslVersionCollector;
import com.netease.lowcode.core.collector.v2_21.NaslProxyStructureGenerator;
import com.netease.lowcode.core.collector.v2_21.NaslUnionEnhance;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.collections4.ListUtils;
import com.netease.lowcode.core.util.NaslVersionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import com.sun.tools.javac.code.Symbol;
import com.sun.tools.javac.processing.JavacProcessingEnvironment;
import com.sun.tools.javac.util.Options;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

public class NaslCollection {

    /**
     * Created under CLASS_OUTPUT with an empty package, so the path is taken as given relative to
     * that output root.
     */
    static final String METADATA_PATH = "META-INF/nasl-metadata.json";
    private final ProcessingEnvironment processingEnv;
    private final Messager messager;
    private final NaslEnvironment naslEnvironment;
    /**
     * These three helpers stay null until initCollection has run, so their getters return null
     * before that.
     */
    private NaslTypeElementMembers naslTypeElementMembers;
    private NaslProxyStructureGenerator naslProxyStructureGenerator;
    private NaslUnionEnhance naslUnionEnhance;

    /**
     * Holds names built by getElementName; a failed add means the element was already collected
     * and is skipped.
     */
    private final Set<String> processed = Collections.synchronizedSet(new HashSet<>());
    /**
     * Keyed by the element's toString() form, not by getElementName; a function is dropped once it
     * returns true, and a key is dropped once its list is empty.
     */
    private final Map<String, List<Function<Element, Boolean>>> hook = new ConcurrentHashMap<>();
    /**
     * Insertion order decides the order in which before-collectors run for each element;
     * collectors whose shouldDelete returns true are pruned after every collect call.
     */
    private final Set<NaslCollector> beforeCollectors = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<NaslBeforeWritten> beforeWritten = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<String, Object> collected = Collections.synchronizedMap(new LinkedHashMap<>());

    protected NaslCollection(ProcessingEnvironment processingEnv) {
        this.processingEnv = processingEnv;
        this.messager = processingEnv.getMessager();
        this.naslEnvironment = new NaslEnvironment(processingEnv);
        // Runs last because initCollection, called from it, needs naslEnvironment and
        // processingEnv already set.
        tryToCollectMetadata(processingEnv);
    }

    /**
     * The version collector runs before the lookups below that are keyed by
     * NaslEnvironment.naslIdeVersion; each call adds more entries to beforeCollectors and
     * beforeWritten.
     */
    public void initCollection(RoundEnvironment roundEnv, Element element) {
        // 版本信息
        new NaslVersionCollector().resolveAndPut(roundEnv, processingEnv, this, element, collected);
        // 初始化classElement收集工具
        naslTypeElementMembers = (NaslTypeElementMembers) NaslVersionUtils.getMatchedVersionClass(NaslTypeElementMembers.class.getName(), NaslEnvironment.naslIdeVersion, NaslVersionUtils.Type.TYPE_ELEMENT, this, naslEnvironment);
        // 初始化代理类结构生成器
        naslProxyStructureGenerator = (NaslProxyStructureGenerator) NaslVersionUtils.getMatchedVersionClass(NaslProxyStructureGenerator.class.getName(), NaslEnvironment.naslIdeVersion, NaslVersionUtils.Type.PROXY_STRUCTURE_GENERATOR, processingEnv);
        // 初始化union类型enhance
        naslUnionEnhance = (NaslUnionEnhance) NaslVersionUtils.getMatchedVersionClass(NaslUnionEnhance.class.getName(), NaslEnvironment.naslIdeVersion, NaslVersionUtils.Type.UNION_ENHANCE, processingEnv, this);
        // 初始化默认收集器
        beforeCollectors.add(NaslVersionUtils.getMatchedVersionClass(NaslMetaInfoCollector.class.getName(), NaslEnvironment.naslIdeVersion, NaslVersionUtils.Type.COLLECTOR));
        // 初始化beforeWritten
        beforeWritten.addAll(NaslVersionUtils.getMatchedVersionBeforeWritten(NaslEnvironment.naslIdeVersion));
    }

    public void processElement(RoundEnvironment roundEnv, Element element) {
        try {
            // A null collector means no collector applies to this element, so it is left out of
            // the output.
            NaslCollector collector = naslEnvironment.getCollector(element, roundEnv, this);
            if (Objects.isNull(collector)) {
                return;
            }
            collect(roundEnv, collector, element);
        } catch (Exception e) {
            // Any failure becomes a compiler ERROR attached to the element rather than stopping
            // the remaining elements.
            messager.printMessage(Diagnostic.Kind.ERROR, MessageFormat.format("Nasl metadata collector failed to process element:{0}", e.getMessage()), element);
        }
    }

    public void writeNaslData() throws IOException {
        // Listeners run before serialization, so any change they make to the map ends up in the
        // JSON; the writer uses an indent of 2.
        fireBeforeWrite(collected);
        new JSONObject(collected).write(createMetadataResource().openWriter(), 2, 0).close();
    }

    private void fireBeforeWrite(Map<String, Object> collected) {
        beforeWritten.forEach(written -> written.beforeWritten(collected));
    }

    /**
     * Methods and fields resolve to their enclosing class; only ElementKind.CLASS is accepted for
     * types, so interfaces, enums and other kinds throw.
     */
    public Symbol.ClassSymbol getOwner(Element element) {
        if (element.getKind().equals(ElementKind.METHOD)) {
            return (Symbol.ClassSymbol) ((Symbol.MethodSymbol) element).owner;
        }
        if (element.getKind().equals(ElementKind.FIELD)) {
            return (Symbol.ClassSymbol) ((Symbol.VarSymbol) element).owner;
        }
        if (element.getKind().equals(ElementKind.CLASS)) {
            return (Symbol.ClassSymbol) element;
        }
        throw new IllegalStateException(MessageFormat.format("Unable to determine class symbol of element[{0}].", element));
    }

    /**
     * 给相关的Element增加一个hook方法
     * 当且仅当所有的hook方法都运行了Element才会被删除
     *
     * @param elementName 元素名称
     * @param hookMethod  hook生效后的方法
     */
    public void addElementHook(String elementName, Function<Element, Boolean> hookMethod) {
        List<Function<Element, Boolean>> result = hook.computeIfAbsent(elementName, k -> new ArrayList<>());
        result.add(hookMethod);
    }

    /**
     * For example, a source at /p/proj/src/main/java/a/B.java gives the text before "src/main",
     * "/p/proj/", plus "pom.xml", i.e. /p/proj/pom.xml.
     */
    public String getPomFilePath(Element element) {
        return StringUtils.substringBefore(
                new File(getOwner(element).sourcefile.toUri()).getAbsolutePath(),
                "src" + File.separator + "main") + "pom.xml";
    }

    public NaslEnvironment getNaslEnvironment() {
        return naslEnvironment;
    }

    public NaslTypeElementMembers getNaslTypeElementMembers() {
        return naslTypeElementMembers;
    }

    public NaslProxyStructureGenerator getNaslProxyStructureGenerator() {
        return naslProxyStructureGenerator;
    }

    public NaslUnionEnhance getNaslUnionEnhance() {
        return naslUnionEnhance;
    }

    private void collect(RoundEnvironment roundEnv, NaslCollector collector, Element element) {
        // Before-collectors and the element's own collector run in that order, and hooks fire only
        // after both have written to the map.
        if (markAsProcessed(element)) {
            for (NaslCollector beforeCollector : beforeCollectors) {
                beforeCollector.resolveAndPut(roundEnv, processingEnv, this, element, collected);
            }
            collector.resolveAndPut(roundEnv, processingEnv, this, element, collected);
            applyElementHook(element);
        }
        // Pruning runs even when the element was already processed, so a collector can leave after
        // any call.
        beforeCollectors.removeIf(NaslCollector::shouldDelete);
    }

    /**
     * True only for the first sighting of a name, which makes collection at most once per element
     * name.
     */
    public boolean markAsProcessed(Element element) {
        return processed.add(getElementName(element));
    }

    /**
     * Examples: method com.a.Foo#bar(java.lang.String,int), no-argument method com.a.Foo#run()
     * because the joining collector adds "(" and ")" around an empty list, field com.a.Foo@id,
     * class com.a.Foo; overloads stay distinct through their parameter types.
     */
    public String getElementName(Element element) {
        if (element.getKind().equals(ElementKind.METHOD)) {
            return getOwner(element).fullname.toString() + "#" + element.getSimpleName() + ListUtils.emptyIfNull(((Symbol.MethodSymbol) element).getParameters())
                    .stream()
                    .map(p -> p.type.toString())
                    .collect(Collectors.joining(",", "(", ")"));
        }
        if (element.getKind().equals(ElementKind.FIELD)) {
            return getOwner(element).fullname.toString() + "@" + element.getSimpleName();
        }
        if (element.getKind().equals(ElementKind.CLASS)) {
            return getOwner(element).getQualifiedName().toString();
        }
        throw new IllegalStateException(MessageFormat.format("Unable to determine class symbol of element[{0}].", element));
    }


    private void tryToCollectMetadata(ProcessingEnvironment processingEnv) {
        // A missing -sourcepath becomes an empty string, which splits into no entries, so nothing
        // is collected here.
        String sourcePath = StringUtils.defaultString(
                Options.instance(((JavacProcessingEnvironment) processingEnv).getContext()).get("-sourcepath")
        );
        // 仅处理用户代码
        // 从当前项目中查找一个Element即可
        // 找到一个element就开始解析其版本
        Arrays.stream(StringUtils.split(sourcePath, ";:"))
                .filter(path -> StringUtils.contains(path, StringUtils.joinWith(File.separator, "src", "main")))
                .findFirst()
                .flatMap(path -> FileUtils.listFiles(new File(path), new String[]{"java"}, true)
                        .stream()
                        .findFirst()
                )
                .ifPresent(file -> {
                    // For /p/src/main/java/com/a/Foo.java the text between "src/main/java/" and
                    // ".java" is "com/a/Foo", which becomes the class name com.a.Foo.
                    TypeElement typeElement = processingEnv.getElementUtils()
                            .getTypeElement(StringUtils.replace(StringUtils.substringBetween(file.getAbsolutePath(), StringUtils.joinWith(File.separator, "src", "main", "java", ""), ".java"), File.separator, "."));
                    if (Objects.isNull(typeElement)) {
                        return;
                    }
                    // Called with a null round environment, since no processing round exists yet
                    // during construction.
                    initCollection(null, typeElement);
                    NaslCollector matchedVersionCollector = (NaslCollector) NaslVersionUtils.getMatchedVersionClass(NaslMetaInfoCollector.class.getName(), NaslEnvironment.naslIdeVersion, NaslVersionUtils.Type.COLLECTOR);
                    // This collector is fed directly, bypassing markAsProcessed, so the element is
                    // not recorded in processed and can still be collected later.
                    matchedVersionCollector.resolveAndPut(null, processingEnv, this, typeElement, collected);
                });
    }

    /**
     * 进行hook方法的apply和过滤
     *
     * @param element 待过滤
     */
    private void applyElementHook(Element element) {
        // Only the first entry whose key equals element.toString() is used; each of its functions
        // is applied once, and those returning true are removed while the rest wait for a later
        // call.
        hook.entrySet()
                .stream()
                .filter(e -> StringUtils.equals(e.getKey(), element.toString()))
                .map(Map.Entry::getValue)
                .findFirst()
                .ifPresent(functions -> {
                    List<Function<Element, Boolean>> alreadyExecuted = functions.stream()
                            .filter(fun -> fun.apply(element))
                            .collect(Collectors.toList());
                    functions.removeAll(alreadyExecuted);
                });
        // Keys with empty lists are gathered first and then removed, which also clears empty
        // entries registered under other elements.
        List<String> shouldRemove = hook.entrySet()
                .stream()
                .filter(e -> CollectionUtils.isEmpty(e.getValue()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
        shouldRemove.forEach(hook::remove);
    }

    private FileObject createMetadataResource() throws IOException {
        // A Filer may create a given resource only once per compilation, so a second write of the
        // same path raises an exception.
        return processingEnv.getFiler().createResource(
                StandardLocation.CLASS_OUTPUT,
                "",
                METADATA_PATH);
    }

}
