/*
 * Extends the superclass's two type-annotation maps so that java.util.function.Function is treated
 * as a function type. Each map gets one entry keyed by a predicate on the exact qualified name of
 * Function. The wrapper supplies the function TypeAnnotation, and the resolver fills it from the
 * generic arguments: the first argument goes into the type-argument list and the second into the
 * return-type list. The two validate hooks do nothing in this class, so a subclass can override
 * them to check those generic arguments.
 */
package com.netease.lowcode.core.collector.v2_19;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.NaslTypeElementMembers;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import org.apache.commons.collections4.ListUtils;
import com.netease.lowcode.core.util.Predicate;
import com.netease.lowcode.core.util.QuaConsumer;
import org.apache.commons.lang3.StringUtils;
import com.sun.tools.javac.tree.JCTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.processing.RoundEnvironment;

@SupportedVersionRange("[2.19, 2.21]")
public class NaslTypeElementMembersV219 extends NaslTypeElementMembers {

    public NaslTypeElementMembersV219(NaslCollection naslCollection,
            NaslEnvironment naslEnvironment) {
        super(naslCollection, naslEnvironment);
    }

    @Override
    protected Map<Predicate<String>, Supplier<TypeAnnotation>> constructGenericTypeAnnotationWrappers() {
        Map<Predicate<String>, Supplier<TypeAnnotation>> commonWrappers =
                super.constructGenericTypeAnnotationWrappers();
        commonWrappers
                .put(t -> StringUtils.equals(t, Function.class.getName()),
                        TypeAnnotation::constructFunctionType);
        return commonWrappers;
    }

    @Override
    protected Map<Predicate<String>, QuaConsumer<RoundEnvironment,
            JCTree.JCTypeApply, String, TypeAnnotation>> constructGenericTypeAnnotationResolver() {
        Map<Predicate<String>, QuaConsumer<RoundEnvironment,
                JCTree.JCTypeApply, String, TypeAnnotation>> commonResolver =
                super.constructGenericTypeAnnotationResolver();
        QuaConsumer<RoundEnvironment, JCTree.JCTypeApply, String, TypeAnnotation> functionConsumer =
                (roundEnv, generic, libraryName, typeAnnotation) -> {
                    // Existing type arguments are kept and appended to. A null list starts as a
                    // new empty list.
                    List<TypeAnnotation> typeArguments =
                            ListUtils.defaultIfNull(typeAnnotation.getTypeArguments(),
                                    new ArrayList<>());
                    // Index 0 is T in Function<T, R>. Both get(0) and get(1) require the tree to
                    // carry two type arguments.
                    validateFunctionInputGenericType(generic.getTypeArguments().get(0));
                    // A null result, or one that isDummyVoidType accepts, adds nothing. The input
                    // list then stays as it was.
                    Optional.ofNullable(getTypeAnnotation(roundEnv, generic.getTypeArguments().get(0), libraryName))
                            .filter(t -> !TypeAnnotation.isDummyVoidType(t))
                            .ifPresent(typeArguments::add);
                    typeAnnotation.setTypeArguments(typeArguments);

                    List<TypeAnnotation> returnTypeArguments =
                            ListUtils.defaultIfNull(typeAnnotation.getReturnType(),
                                    new ArrayList<>());
                    // Index 1 is R in Function<T, R>. It is checked and resolved the same way as
                    // the input, but into the return-type list.
                    validateFunctionReturnTypeGenericType(generic.getTypeArguments().get(1));
                    Optional
                            .ofNullable(getTypeAnnotation(roundEnv, generic.getTypeArguments().get(1), libraryName))
                            .filter(t -> !TypeAnnotation.isDummyVoidType(t))
                            .ifPresent(returnTypeArguments::add);
                    typeAnnotation.setReturnType(returnTypeArguments);
                };
        // Added to the map returned by the superclass, so all of its existing resolvers stay in
        // place.
        commonResolver
                .put(t -> StringUtils.equals(t, Function.class.getName()),
                        functionConsumer);
        return commonResolver;
    }

    /**
     * 校验方法的泛型入参是否满足类型要求
     *
     * @param variables 方法的泛型入参代码树
     */
    protected void validateFunctionInputGenericType(JCTree.JCExpression ... variables) {}

    /**
     * 校验方法的返回值是否满足类型要求
     *
     * @param variable 方法返回值的代码树
     */
    protected void validateFunctionReturnTypeGenericType(JCTree.JCExpression variable) {}
}
