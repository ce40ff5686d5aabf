/*
 * Rewrites the strings of Spring @Value annotations on fields directly in the javac syntax tree
 * during annotation processing, so a placeholder such as ${dns} is compiled as
 * ${extensions.demo.dns}. The public rewrite walks every element of the round that carries @Value.
 * For each field it replaces the @Value annotations with new ones whose value argument is a
 * literal produced by matchedAndReplace. That method applies the first rewrite function, in
 * static-block order, whose predicate matches, and keeps the expression when none does. TreeMaker
 * and JavacTrees are instance state set by init, so init must run before the private methods.
 */
package com.netease.lowcode.core.rewrite;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;
import com.netease.lowcode.core.util.TriFunction;
import com.sun.tools.javac.api.JavacTrees;
import com.sun.tools.javac.processing.JavacProcessingEnvironment;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;

/**
 * <p>
 * 重写spring value字段
 * <p>
 * It may construct expression like
 *  1. <strong>${domain.dns:127.0.0.0.1} -> ${extensions.library-name.domain.dns:127.0.0.0.1}</strong>
 *  2. <strong>${domain.dns} -> ${extensions.library-name.domain.dns}</strong>
 *
 */
public class SpringValueRewriter {

    /**
     * 注解名称
     */
    private static final String SPRING_VALUE_ANNOTATION = "org.springframework.beans.factory.annotation.Value";

    /**
     * 值前缀
     */
    private static final String VALUE_PREFIX = "${";

    private static final String VALUE_SUFFIX = "}";

    private static final String DEFAULT_VALUE_SEPARATOR = ":";

    /**
     * 情景重写函数
     */
    private final static Map<BiPredicate<String, String>, TriFunction<String, String, String, String>> REWRITE_FUNCTION;

    /**
     * 语法树构造器
     */
    TreeMaker treeMaker;

    /**
     * 语法树
     */
    JavacTrees trees;

    static {
        // Insertion order matters because matchedAndReplace takes the first match. substringBefore
        // returns the whole string when there is no ':', so ${dns} satisfies both predicates. Only
        // the first rule changes it, because the second looks for "${dns:" and would leave the
        // text as it is.
        Map<BiPredicate<String, String>, TriFunction<String, String, String, String>> function = new LinkedHashMap<>();

        //  重写例如 ${domain.dns} -> ${extensions.demo.domain.dns} or ${domain.dns} -> ${dumplicated.domain.dns}
        function.put(
                (springExpression, target) -> StringUtils.equals(StringUtils.substringBetween(springExpression, VALUE_PREFIX, VALUE_SUFFIX), target),
                (springExpression, target, newValue) -> StringUtils.replace(springExpression, StringUtils.join(VALUE_PREFIX, target, VALUE_SUFFIX), StringUtils.join(VALUE_PREFIX, newValue, VALUE_SUFFIX), 1)
        );

        //  重写例如 ${domain.dns:127.0.0.0.1} -> ${extensions.demo.domain.dns:127.0.0.0.1} or ${domain.dns:127.0.0.0.1} -> ${dumplicated.domain.dns:127.0.0.0.1}
        function.put(
                (springExpression, target) -> StringUtils.equals(StringUtils.substringBefore(StringUtils.substringBetween(springExpression, VALUE_PREFIX, VALUE_SUFFIX), DEFAULT_VALUE_SEPARATOR), target),
                (springExpression, target, newValue) -> StringUtils.replace(springExpression, StringUtils.join(VALUE_PREFIX, target, DEFAULT_VALUE_SEPARATOR), StringUtils.join(VALUE_PREFIX, newValue, DEFAULT_VALUE_SEPARATOR), 1)
        );

        REWRITE_FUNCTION = Collections.unmodifiableMap(function);
    }

    /**
     * 通过编译环境，重写变量中的Value注解值
     *
     * @param roundEnv 回调环境
     * @param processingEnv 编译环境
     * @param target 重写目标
     * @param newValue 替换字符
     */
    public void rewrite(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, String target, String newValue){
        // Runs on each call, so the tree tools always come from the environment passed in.
        this.init(processingEnv);
        TypeElement valueAnnotation = processingEnv.getElementUtils().getTypeElement(SPRING_VALUE_ANNOTATION);
        // getTypeElement gives null when Spring's Value annotation is not on the compile
        // classpath, and then nothing is rewritten.
        if(Objects.isNull(valueAnnotation)){
            return;
        }

        // Covers every @Value element of the round. Expressions that do not name target are
        // rebuilt with their text unchanged.
        for (Element element : SetUtils.emptyIfNull(roundEnv.getElementsAnnotatedWith(valueAnnotation))) {
            this.rewrite(element, target, newValue);
        }
    }

    /**
     * 初始化语法树工具
     *
     * @param processingEnv
     */
    private void init(ProcessingEnvironment processingEnv) {
        // The cast needs javac's own processing environment, since the rewrite works on javac's
        // internal tree classes.
        Context context = ((JavacProcessingEnvironment) processingEnv).getContext();
        this.treeMaker = TreeMaker.instance(context);
        this.trees = JavacTrees.instance(processingEnv);
    }

    /**
     * 变量重写值
     *
     * @param element 对应值
     * @param target 重写目标
     * @param newValue 替换字符
     */
    private void rewrite(Element element, String target, String newValue){
        JCTree targetTree = this.trees.getTree(element);
        // Elements with no source tree in this compilation are skipped.
        if(Objects.isNull(targetTree)){
            return;
        }

        // only work for field
        if(element.getKind() != ElementKind.FIELD){
            return;
        }

        targetTree.accept(new TreeTranslator() {
            @Override
            public void visitVarDef(JCTree.JCVariableDecl tree) {
                // Annotations are matched by the fully qualified name of their attributed type, so
                // that type must already be resolved.
                List<JCTree.JCAnnotation> annotations = tree.mods.annotations
                        .stream()
                        .filter(a -> StringUtils.equals(a.annotationType.type.toString(), SPRING_VALUE_ANNOTATION))
                        .collect(Collectors.toList());
                if(CollectionUtils.isEmpty(annotations)){
                    return;
                }

                // Only the @Value annotations are replaced; the field's other annotations stay in place.
                List<JCTree.JCAnnotation> replaced = replacementAnnotations(annotations, target, newValue);
                // Each @Value annotation is swapped for its rebuilt counterpart at the same
                // position, keeping the field's annotation order. The list is assigned back
                // because javac's List is immutable.
                tree.mods.annotations = com.sun.tools.javac.util.List.from(tree.mods.annotations
                        .stream()
                        .map(a -> annotations.contains(a) ? replaced.get(annotations.indexOf(a)) : a)
                        .collect(Collectors.toList()));
            }
        });
    }

    /**
     * 重新部署注解
     *
     * @param annotations 源注解
     * @param target 重写目标
     * @param newValue 替换字符
     * @return 新注解列表
     */
    private List<JCTree.JCAnnotation> replacementAnnotations(List<JCTree.JCAnnotation> annotations, String target, String newValue){
        List<JCTree.JCAnnotation> replaced = new ArrayList<>();
        for (JCTree.JCAnnotation annotation : annotations) {
            // The new annotation nodes reuse the original annotation type and get rebuilt
            // arguments; the original nodes are not edited.
            replaced.add(this.treeMaker.Annotation(
                    annotation.annotationType,
                    com.sun.tools.javac.util.List.from(this.constructExpression(annotation, target, newValue))
            ));
        }

        return replaced;
    }

    /**
     * 组装表达值，用于组装注解
     *
     * @param annotation
     * @param target
     * @param newValue
     * @return
     */
    private List<JCTree.JCExpression> constructExpression(JCTree.JCAnnotation annotation, String target, String newValue){
        List<JCTree.JCExpression> expressions = new ArrayList<>();
        // Walks the arguments in order. Only a value assignment is rebuilt, and its replacement is
        // always a single string literal made from the compiler's constant value, so a constant or
        // a concatenation in source becomes plain text.
        for (JCTree.JCExpression expression : annotation.args) {
            // Any argument other than value = ... is copied unchanged.
            if(!(expression instanceof JCTree.JCAssign) || !StringUtils.equals(((JCTree.JCAssign) expression).lhs.toString(), "value")){
                expressions.add(expression);
                continue;
            }

            // must be like value = xxxxx so add; its constant value serves a literal, a constant or a concatenation.
            expressions.add(
                    treeMaker.Assign(
                            ((JCTree.JCAssign) expression).lhs,
                            this.treeMaker.Literal(
                                    this.matchedAndReplace(((JCTree.JCAssign) expression).rhs.type.constValue().toString(), target, newValue)
                            )
                    )
            );
        }

        return expressions;
    }

    /**
     * 匹配并替换,替换后链路结束,以第一个匹配的结果保证为准
     *
     * @param springExpression
     * @param target
     * @param newValue
     * @return
     */
    private String matchedAndReplace(String springExpression, String target, String newValue)
    {
        return REWRITE_FUNCTION
                .entrySet()
                .stream()
                .filter(entry -> entry.getKey().test(springExpression, target))
                .map(entry -> entry.getValue().apply(springExpression, target, newValue))
                .findFirst()
                // return origin expression if nothing matches
                .orElse(springExpression);

    }
}
