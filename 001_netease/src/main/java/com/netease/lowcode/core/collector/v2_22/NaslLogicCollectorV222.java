/*
 * Collects one annotated method as a logic. It builds the logic from the method's name, comment,
 * parameters and returns, rejects duplicate names and unnamed packages, and records a Java
 * declaration of the parameter and return types. It then optionally widens the returns into a
 * union and adds both the logic and the declaration to the shared collected map. Enhancement
 * registers hooks that later append proxy structure types.
 */
package com.netease.lowcode.core.collector.v2_22;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.annotation.NaslLogic;
import com.netease.lowcode.core.collector.v2_21.NaslLogicCollectorV221;
import com.netease.lowcode.core.nasl.logic.Return;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import com.netease.lowcode.core.nasl.v2_22.JavaDeclarationV222;
import com.netease.lowcode.core.nasl.v2_22.LanguageSpecificSettingsV222;
import com.netease.lowcode.core.nasl.v2_22.logic.LogicV222;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.MethodTree;
import com.sun.tools.javac.code.Symbol;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.util.Elements;

@SupportedVersionRange("[2.22, 3.1)")
public class NaslLogicCollectorV222 extends NaslLogicCollectorV221 {


    /**
     * Key under which the return type's Java type is stored, next to the parameter names, in a
     * declaration's type map.
     */
    public static final String RETURN_KEY = "";


    @Override
    public void resolveAndPut(RoundEnvironment roundEnv,
                              ProcessingEnvironment env,
                              NaslCollection naslCollection,
                              Element element,
                              Map<String, Object> collected) {
        initCollector(roundEnv, env, naslCollection, element, collected);
        // Reuses the set already under the logic key so logics from earlier elements are kept;
        // insertion order is preserved.
        Set<LogicV222> logics = (Set<LogicV222>) collected.computeIfAbsent(LOGIC_MODULARITY_NAME, k -> new LinkedHashSet<>());
        LogicV222 logic = constructLogicV222();
        // Validation runs before any change to the set or the compiler info, so a rejected logic
        // leaves the map untouched.
        validateLogicV222IsLegal(logics, logic);
        JavaDeclarationV222 javaDeclaration = constructJavaDeclaration(elements, logic.getConcept(), logic.getName(), element, tree);
        // Runs after the declaration exists, because enhancement edits both the returns and that
        // declaration's type map.
        enhance(logic.getReturns(), javaDeclaration, element.getAnnotation(NaslLogic.class).enhance());
        logics.add(logic);
        collected.put(LOGIC_MODULARITY_NAME, logics);
        putJavaDeclaration(collected, javaDeclaration);
    }

    protected void putJavaDeclaration(Map<String, Object> collected, JavaDeclarationV222 javaDeclaration) {
        // Shares one settings object under "compilerInfoMap" with the structure collector, so
        // declarations from all elements accumulate in it.
        LanguageSpecificSettingsV222 settings = (LanguageSpecificSettingsV222) collected.computeIfAbsent("compilerInfoMap", k -> new LanguageSpecificSettingsV222());
        settings.addJavaDeclaration(javaDeclaration);
        collected.put("compilerInfoMap", settings);
    }

    protected LogicV222 constructLogicV222() {
        LogicV222 logic = new LogicV222();
        logic.setName(naslEnvironment.validateNameIsIllegal(this.element.getSimpleName().toString()));
        logic.setDescription(naslEnvironment.getClassComment(this.element));
        logic.setOverridable(this.element.getAnnotation(NaslLogic.class).override());
        logic.getParams().addAll(resolveParams(this.tree));
        logic.getReturns().addAll(resolveReturn());
        return logic;
    }


    protected void validateLogicV222IsLegal(Set<LogicV222> logics, LogicV222 logic) {
        // 是否存在同名的逻辑
        if (IterableUtils.matchesAny(logics, e -> StringUtils.equals(e.getName(), logic.getName()))) {
            throw new IllegalStateException("There is already an logic definition with the same name " + logic.getName() + ".");
        }
        // 是否处于一个具体化的package中
        if (this.elements.getPackageOf(this.element).isUnnamed()) {
            throw new IllegalStateException("Move this file [" + this.element.toString() + "] to a named package.");
        }
    }

    /**
     * 功能增强处理
     *
     * @param returns         返回值列表
     * @param javaDeclaration 逻辑的java声明
     * @param enhance         是否启用增强
     */
    protected void enhance(List<Return> returns, JavaDeclarationV222 javaDeclaration, boolean enhance) {
        // Both the annotation flag and the hook must allow enhancement; the hook can veto it even
        // when the annotation asks for it.
        if (enhance && !doNotGenerateEnhanceMethodHook(returns)) {
            upgradeReturnToUnionType(returns, this.naslTypeElementMembers.getNaslReferenceType("nasl.ui", "Error"));
            // Registers one hook for each proxy structure name the union enhancer reports for this
            // method.
            for (String proxyStructure : this.naslCollection.getNaslUnionEnhance().appendUnionMethod(this.tree, this.libraryName)) {
                tamperingWithTypeAnnotationAndJavaType(returns, javaDeclaration, proxyStructure);
            }
        }
    }

    protected void tamperingWithTypeAnnotationAndJavaType(List<Return> returns, JavaDeclarationV222 javaDeclaration, String proxyStructure) {
        // The callback runs only when the hook fires for that structure, not at registration; it
        // then resolves the type by the name after the last dot.
        this.naslCollection.addElementHook(proxyStructure, e -> {
            TypeAnnotation typeAnnotation = this.naslTypeElementMembers.getReferenceTypeAnnotation(e, StringUtils.substringAfterLast(proxyStructure, "."), this.libraryName);
            // 在返回值的java类型中追加代理结构类型
            javaDeclaration.getJavaTypes().put(RETURN_KEY, StringUtils.joinWith(" | ", javaDeclaration.getJavaTypes().get(RETURN_KEY), e.toString()));
            // By this point the return entry has had " | " and the element's text appended, so
            // "Long" becomes "Long | com.x.FooProxy"; the returns gain the same member as a union.
            upgradeReturnToUnionType(returns, typeAnnotation);
            return true;
        });
    }

    /**
     * 增加一个钩子方法，用于外部决策<br/>
     * 是否希望不生成增强方法
     *
     * @return true表示不修改，false则属于默认实现
     */
    protected boolean doNotGenerateEnhanceMethodHook(List<Return> returns) {
        // The default lets enhancement go ahead; subclasses return true to skip it.
        return false;
    }


    public JavaDeclarationV222 constructJavaDeclaration(Elements elements, String concept, String logicName, Element methodElement, MethodTree methodTree) {
        // The type map starts with the return type under RETURN_KEY, then adds parameters in
        // declaration order: Long add(Integer a, Integer b) gives Long, then a: Integer, then b:
        // Integer, and a repeated key keeps the later value. The class name is the owner's simple
        // name, and the element must be a method symbol for the cast to hold.
        return new JavaDeclarationV222()
                .setType(StringUtils.lowerCase(concept))
                .setNaslName(logicName)
                .setPackageName(elements.getPackageOf(methodElement).toString())
                .setClassName(((Symbol.MethodSymbol) methodElement).owner.name.toString())
                .setJavaTypes(methodTree.getParameters().stream().collect(Collectors.toMap(
                                        v -> v.getName().toString()
                                        , v -> JavaTypeDeclaration.getJavaType(v.getType())
                                        , (k1, k2) -> k2
                                        , () -> new LinkedHashMap<>(Collections.singletonMap(RETURN_KEY, JavaTypeDeclaration.getJavaType(methodTree.getReturnType())))
                                )
                        )
                );
    }


}
