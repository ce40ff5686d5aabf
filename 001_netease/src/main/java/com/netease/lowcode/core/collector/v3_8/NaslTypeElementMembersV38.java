/*
 * Extends 3.1 type-annotation resolution with function types, array unwrapping and stricter
 * generic-argument rules. getTypeAnnotation strips array layers before delegating. The wrapper and
 * resolver maps, keyed by predicates on a type's qualified name, add entries for Class and for
 * names starting with FUNCTION_TYPE_PREFIX. The function resolver fills a function annotation's
 * input arguments and return type. The validate methods, called for list elements, map keys and
 * values, and function arguments and returns, share three private checks for nested function,
 * array and Void.
 */
package com.netease.lowcode.core.collector.v3_8;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v3_1.NaslTypeElementMembersV31;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.collections4.ListUtils;
import com.netease.lowcode.core.util.Predicate;
import com.netease.lowcode.core.util.QuaConsumer;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.Tree;
import com.sun.tools.javac.tree.JCTree;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.ElementKind;

@SupportedVersionRange("[3.8, 3.12)")
@SuppressWarnings("rawTypes")
public class NaslTypeElementMembersV38 extends NaslTypeElementMembersV31 {

    /**
     * Matched as a prefix, so any qualified name starting with it counts as a function type.
     */
    public static final String FUNCTION_TYPE_PREFIX = "com.netease.cloud.nasl.java.definition.function.Function";

    public NaslTypeElementMembersV38(NaslCollection naslCollection, NaslEnvironment naslEnvironment) {
        super(naslCollection, naslEnvironment);
    }

    @Override
    public TypeAnnotation getTypeAnnotation(RoundEnvironment roundEnv, Tree variable,
                                            String libraryName) {
        // 处理数组类型
        if ((variable instanceof JCTree.JCArrayTypeTree) && variable.getKind() == Tree.Kind.ARRAY_TYPE) {
            // Recursion strips one array layer per call, so int[][] resolves to the annotation of
            // int; arrays are never represented as such.
            return getTypeAnnotation(roundEnv, ((JCTree.JCArrayTypeTree) variable).getType(), libraryName);
        }
        // 处理其他类型
        return super.getTypeAnnotation(roundEnv, variable, libraryName);
    }

    @Override
    protected Map<Predicate<String>, Supplier<TypeAnnotation>> constructGenericTypeAnnotationWrappers() {
        Map<Predicate<String>, Supplier<TypeAnnotation>> commonWrappers = super.constructGenericTypeAnnotationWrappers();
        // Class会误认为时泛型，这里主动拒绝
        commonWrappers.put(t -> StringUtils.equals(t, Class.class.getName()),
                () -> {
                    throw new IllegalStateException("Generics defined as Class type are not supported.");
                });
        // Function类型
        commonWrappers.put(t -> StringUtils.startsWith(t, FUNCTION_TYPE_PREFIX),
                TypeAnnotation::constructFunctionType);
        return commonWrappers;
    }

    @Override
    protected Map<Predicate<String>, QuaConsumer<RoundEnvironment, JCTree.JCTypeApply, String, TypeAnnotation>> constructGenericTypeAnnotationResolver() {
        Map<Predicate<String>, QuaConsumer<RoundEnvironment, JCTree.JCTypeApply, String, TypeAnnotation>> commonResolver = super.constructGenericTypeAnnotationResolver();
        // Splits the type arguments: all but the last are inputs, the last is the return type. For
        // example, with three arguments <String, Integer, Boolean>, String and Integer are
        // appended to typeArguments and Boolean goes to the return type list.
        QuaConsumer<RoundEnvironment, JCTree.JCTypeApply, String, TypeAnnotation> functionConsumer = ((roundEnv, generic, libraryName, typeAnnotation) -> {
            // Any existing arguments on the annotation are kept and appended to, not replaced.
            List<TypeAnnotation> typeArguments = ListUtils.defaultIfNull(typeAnnotation.getTypeArguments(), new ArrayList<>());
            // 入参部分
            generic.getTypeArguments().subList(0, generic.getTypeArguments().length() - 1)
                    .forEach(typeArgument -> {
                        // Function的泛型不支持：数组、Void
                        validateFunctionInputGenericType(typeArgument);
                        // 设置Function类型中的泛型
                        Optional.ofNullable(getTypeAnnotation(roundEnv, typeArgument, libraryName))
                                .filter(t-> ! TypeAnnotation.isDummyVoidType(t))
                                .ifPresent(typeArguments::add);
                        typeAnnotation.setTypeArguments(typeArguments);
                    });
            List<TypeAnnotation> returnTypeArguments = ListUtils.defaultIfNull(typeAnnotation.getReturnType(), new ArrayList<>());
            // 出参部分
            validateFunctionReturnTypeGenericType(generic.getTypeArguments().last());
            Optional.ofNullable(getTypeAnnotation(roundEnv, generic.getTypeArguments().last(), libraryName))
                    .filter(t-> ! TypeAnnotation.isDummyVoidType(t))
                    .ifPresent(returnTypeArguments::add);
            typeAnnotation.setReturnType(returnTypeArguments);
        });
        commonResolver.put(t -> StringUtils.startsWith(t, FUNCTION_TYPE_PREFIX), functionConsumer);
        return commonResolver;
    }

    @Override
    protected void validateListGenericType(JCTree.JCExpression variable) {
        // List elements reject Class parameters, function types, arrays and Void, in that order,
        // so the first matching rule picks the error message.
        if (isClassParam(variable)) {
            throw new IllegalArgumentException(MessageFormat.format(LIST_TYPE_PARAM_ERROR_MESSAGE,
                    "Class"));
        }
        validateFunctionGenericType(variable, MessageFormat.format(LIST_TYPE_PARAM_ERROR_MESSAGE,
                "Function"));
        validateArrayGenericType(variable);
        validateVoidGenericType(variable);
    }

    @Override
    protected void validateMapKeyGenericType(JCTree.JCExpression variable) {
        // Only type parameters and String, Integer, BigDecimal or Boolean identifiers are accepted
        // as keys. Parameterized types such as List<String> are not identifiers and fall through
        // to the error.
        if (variable instanceof JCTree.JCIdent) {
            if (((JCTree.JCIdent) variable).sym.getKind() == ElementKind.TYPE_PARAMETER) {
                return;
            }
            if (StringUtils.equalsAny(variable.type.toString(), String.class.getName(), Integer.class.getName(), BigDecimal.class.getName(), Boolean.class.getName())) {
                return;
            }
        }
        // Array and Void get their own messages before the general unsupported-key error; every
        // other type reaches the final throw.
        validateArrayGenericType(variable);
        validateVoidGenericType(variable);
        throw new IllegalArgumentException(MessageFormat.format("The key type of Map is not supported as {0}.", variable));
    }

    @Override
    protected void validateMapValueGenericType(JCTree.JCExpression variable) {
        if (isClassParam(variable)) {
            throw new IllegalArgumentException(MessageFormat.format(MAP_VALUE_TYPE_PARAM_ERROR_MESSAGE,
                    "Class"));
        }
        validateFunctionGenericType(variable, MessageFormat.format(MAP_VALUE_TYPE_PARAM_ERROR_MESSAGE,
                "Function"));
        validateArrayGenericType(variable);
        validateVoidGenericType(variable);
    }

    @Override
    protected void validateFunctionInputGenericType(JCTree.JCExpression... variables) {
        // A null or empty varargs array is swapped for an empty one, so the loop does nothing.
        for (JCTree.JCExpression variable : ArrayUtils.isEmpty(variables) ? new JCTree.JCExpression[0] : variables) {
            validateArrayGenericType(variable);
            validateVoidGenericType(variable);
        }
    }

    @Override
    protected void validateFunctionReturnTypeGenericType(JCTree.JCExpression variable) {
        // Return types may be Void but not arrays or nested functions.
        validateArrayGenericType(variable);
        validateFunctionGenericType(variable, "The return type of Function does not support defined as Function type.");
    }

    @Override
    protected Map<String, Supplier<TypeAnnotation>> constructPrimitiveTypeAnnotationWrappers() {
        Map<String, Supplier<TypeAnnotation>> primitiveSupplier = super.constructPrimitiveTypeAnnotationWrappers();
        // 比较受限的类型，这里也不支持而是创建一个空类型
        primitiveSupplier.put(Void.class.getName(), TypeAnnotation::new);
        return primitiveSupplier;
    }

    private void validateFunctionGenericType(JCTree.JCExpression variable, String errorMessage) {
        // Catches both java.util.function.Function and any type under FUNCTION_TYPE_PREFIX, but
        // only in parameterized form; a raw identifier is not matched.
        if (variable instanceof JCTree.JCTypeApply &&
                (StringUtils.equals(((JCTree.JCTypeApply) variable).getType().type.toString(), Function.class.getName())
                || StringUtils.startsWith(((JCTree.JCTypeApply) variable).getType().type.toString(), FUNCTION_TYPE_PREFIX))) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    private void validateArrayGenericType(JCTree.JCExpression variable) {
        if (variable.getKind() == Tree.Kind.ARRAY_TYPE) {
            throw new IllegalArgumentException("Generics do not support defined as array types.");
        }
    }

    private void validateVoidGenericType(JCTree.JCExpression variable) {
        // Matches only a plain identifier whose symbol is java.lang.Void; qualified or
        // parameterized forms are not checked.
        if ((variable instanceof JCTree.JCIdent) && StringUtils.equals(((JCTree.JCIdent) variable).sym.toString(), Void.class.getName())) {
            throw new IllegalArgumentException("Generics do not support defined as void types.");
        }
    }

}
