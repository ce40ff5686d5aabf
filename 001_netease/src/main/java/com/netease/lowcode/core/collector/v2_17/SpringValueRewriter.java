/*
 * Edits javac's syntax trees for fields annotated with Spring's @Value in the current round,
 * pointing placeholders that name a given property at a new key. rewrite(target, newValue) looks
 * up the annotation type and visits each annotated field that has a source tree. It rebuilds every
 * @Value on that field with TreeMaker and swaps the rebuilt annotations in at their original
 * positions. Within each rebuilt annotation only the value argument is recomputed, through the
 * ordered predicate and replacer pairs in REWRITE_FUNCTION; text matching neither pair is kept as
 * it was.
 */
package com.netease.lowcode.core.collector.v2_17;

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

public class SpringValueRewriter {
    private static final String SPRING_VALUE_ANNOTATION = "org.springframework.beans.factory.annotation.Value";
    private static final String VALUE_PREFIX = "${";
    private static final String VALUE_SUFFIX = "}";
    private static final String DEFAULT_VALUE_SEPARATOR = ":";

    /**
     * Rewrites "${target}" and "${target:default}" placeholders, tried in insertion order.
     */
    private static final Map<BiPredicate<String, String>, TriFunction<String, String, String, String>> REWRITE_FUNCTION;

    static {
        Map<BiPredicate<String, String>, TriFunction<String, String, String, String>> function = new LinkedHashMap<>();
        // Matches when the text between the first "${" and the next "}" is exactly the target:
        // with newValue "extensions.demo.custom.timeout", "${timeout}" becomes
        // "${extensions.demo.custom.timeout}"; only the first occurrence is replaced.
        function.put(
                (springExpression, target) ->
                        StringUtils.equals(StringUtils.substringBetween(springExpression, VALUE_PREFIX, VALUE_SUFFIX), target),
                (springExpression, target, newValue) ->
                        StringUtils.replace(springExpression, StringUtils.join(VALUE_PREFIX, target, VALUE_SUFFIX), StringUtils.join(VALUE_PREFIX, newValue, VALUE_SUFFIX), 1)
        );
        // Matches when that text up to its first ':' is the target, so "${timeout:30}" becomes
        // "${extensions.demo.custom.timeout:30}" and keeps its default. A bare "${timeout}" also
        // passes this test, which is why the exact-match entry is placed first.
        function.put(
                (springExpression, target) ->
                        StringUtils.equals(StringUtils.substringBefore(StringUtils.substringBetween(springExpression, VALUE_PREFIX, VALUE_SUFFIX), DEFAULT_VALUE_SEPARATOR), target),
                (springExpression, target, newValue) ->
                        StringUtils.replace(springExpression, StringUtils.join(VALUE_PREFIX, target, DEFAULT_VALUE_SEPARATOR), StringUtils.join(VALUE_PREFIX, newValue, DEFAULT_VALUE_SEPARATOR), 1)
        );

        REWRITE_FUNCTION = Collections.unmodifiableMap(function);
    }

    TreeMaker treeMaker;
    JavacTrees trees;
    RoundEnvironment roundEnv;
    ProcessingEnvironment processingEnv;

    public SpringValueRewriter(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv) {
        // TreeMaker is built from javac's Context, and this cast only succeeds under javac's own
        // processing environment.
        Context context = ((JavacProcessingEnvironment) processingEnv).getContext();
        this.roundEnv = roundEnv;
        this.processingEnv = processingEnv;
        treeMaker = TreeMaker.instance(context);
        trees = JavacTrees.instance(processingEnv);
    }

    public void rewrite(String target, String newValue) {
        TypeElement valueAnnotation = processingEnv.getElementUtils().getTypeElement(SPRING_VALUE_ANNOTATION);
        // When Spring's Value annotation cannot be resolved in this compilation, there is nothing
        // to rewrite and the call returns.
        if(Objects.isNull(valueAnnotation)) {
            return;
        }
        // Every @Value element in the round is visited, not just the one that declared the
        // configuration; emptyIfNull guards against a null set.
        for (Element element : SetUtils.emptyIfNull(roundEnv.getElementsAnnotatedWith(valueAnnotation))) {
            rewrite(element, target, newValue);
        }
    }

    private void rewrite(Element element, String target, String newValue) {
        JCTree targetTree = trees.getTree(element);
        // Elements without a source tree, and @Value on anything other than a field, such as
        // methods or parameters, are left alone.
        if (Objects.isNull(targetTree) || element.getKind() != ElementKind.FIELD) {
            return;
        }
        targetTree.accept(new TreeTranslator() {
            @Override
            public void visitVarDef(JCTree.JCVariableDecl tree) {
                // Annotations are matched by the fully qualified name of their resolved type, so
                // an annotation with the same simple name from another package is not touched.
                List<JCTree.JCAnnotation> annotations = tree.mods.annotations.stream()
                        .filter(a -> StringUtils.equals(a.annotationType.type.toString(), SPRING_VALUE_ANNOTATION))
                        .collect(Collectors.toList());
                if (CollectionUtils.isEmpty(annotations)) {
                    return;
                }
                // Only the @Value annotations are replaced; the field's other annotations stay in place.
                List<JCTree.JCAnnotation> replaced = replacementAnnotations(annotations, target, newValue);
                // indexOf pairs the i-th @Value found with the i-th rebuilt annotation, so order
                // is preserved; the result is wrapped in a javac List to fit the modifiers field.
                tree.mods.annotations = com.sun.tools.javac.util.List.from(tree.mods.annotations.stream()
                        .map(a -> annotations.contains(a) ? replaced.get(annotations.indexOf(a)) : a).collect(Collectors.toList()));
            }
        });
    }

    private List<JCTree.JCAnnotation> replacementAnnotations(List<JCTree.JCAnnotation> annotations, String target, String newValue) {
        List<JCTree.JCAnnotation> replaced = new ArrayList<>();
        for (JCTree.JCAnnotation annotation : annotations) {
            // Every @Value is rebuilt even when nothing matches, and in that case its value
            // argument comes back unchanged.
            replaced.add(treeMaker.Annotation(annotation.annotationType, com.sun.tools.javac.util.List.from(constructExpression(annotation, target, newValue))));
        }
        return replaced;
    }

    private List<JCTree.JCExpression> constructExpression(JCTree.JCAnnotation annotation, String target, String newValue) {
        List<JCTree.JCExpression> expressions = new ArrayList<>();
        for (JCTree.JCExpression expression : annotation.args) {
            // Only the "value = ..." argument is rewritten, from its constant value, so a literal, a
            // constant or a concatenation of them all work. Every other argument is copied as is.
            if (expression instanceof JCTree.JCAssign && StringUtils.equals(((JCTree.JCAssign) expression).lhs.toString(), "value")) {
                expressions.add(treeMaker.Assign(((JCTree.JCAssign) expression).lhs,
                        treeMaker.Literal(matchedAndReplace(((JCTree.JCAssign) expression).rhs.type.constValue().toString(), target, newValue))));
            } else {
                expressions.add(expression);
            }
        }
        return expressions;
    }

    private String matchedAndReplace(String springExpression, String target, String newValue) {
        // Entries are tried in insertion order, and the first whose predicate holds performs the
        // replacement; with no match, "${other}" or a plain string is returned unchanged.
        return REWRITE_FUNCTION.entrySet().stream()
                .filter(entry -> entry.getKey().test(springExpression, target))
                .map(entry -> entry.getValue().apply(springExpression, target, newValue))
                .findFirst()
                .orElse(springExpression);
    }
}
