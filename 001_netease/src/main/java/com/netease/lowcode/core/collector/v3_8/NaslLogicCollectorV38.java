/*
 * Turns a Java method tree into a NASL logic description, adding method type parameters, spread
 * (varargs) parameters and several signature checks on top of the 3.4 collector. When parameters
 * are resolved, those for which getClassTypeParam returns a non-blank name are left out of the
 * result. validateParams then checks that no remaining parameter's type uses those names.
 * getTypeParamNames is the shared gate that rejects bounded type parameters before any name is
 * used. isLegalSpreadType and doNotGenerateEnhanceMethodHook reject array-declared spread
 * parameters and checked exceptions on methods with no return value.
 */
package com.netease.lowcode.core.collector.v3_8;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_22.JavaTypeDeclaration;
import com.netease.lowcode.core.collector.v3_4.NaslLogicCollectorV34;
import com.netease.lowcode.core.nasl.logic.Param;
import com.netease.lowcode.core.nasl.logic.Return;
import com.netease.lowcode.core.nasl.v2_22.logic.LogicV222;
import com.netease.lowcode.core.nasl.type.TypeParam;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.tools.javac.tree.JCTree;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.lang.model.element.Element;

@SupportedVersionRange("[3.8, 3.12)")
public class NaslLogicCollectorV38 extends NaslLogicCollectorV34 {

    /**
     * Builds the logic through the parent, then appends type parameters from the current method
     * tree; a bounded or primitive-named type parameter throws here and aborts construction.
     */
    @Override
    protected LogicV222 constructLogicV222() {
        LogicV222 logic = super.constructLogicV222();
        logic.getTypeParams().addAll(resolveTypeParams(tree));
        return logic;
    }

    @Override
    public List<Param> resolveParamsIgnoreParamVerify(Element element, MethodTree methodTree) {
        List<Param> result = new ArrayList<>();
        for (VariableTree parameter : methodTree.getParameters()) {
            // Parameters for which getClassTypeParam returns a non-blank name produce no Param,
            // but validateParams still uses their names.
            if (StringUtils.isNotBlank(naslTypeElementMembers.getClassTypeParam(parameter.getType(), getTypeParamNames(methodTree)))) {
                continue;
            }
            result.add(resolveParamIgnoreParamVerify(element, parameter));
        }
        // Runs after all Params are resolved, because it inspects their type annotations.
        validateParams(methodTree, result);
        return result;
    }

    @Override
    public Param resolveParamIgnoreParamVerify(Element element, VariableTree parameter) {
        Param param = super.resolveParamIgnoreParamVerify(element, parameter);
        if (isLegalSpreadType(parameter)) {
            param.setSpread(true);
        }
        return param;
    }

    @Override
    public List<Param> resolveParams(MethodTree methodTree) {
        List<Param> result = new ArrayList<>();
        for (VariableTree parameter : methodTree.getParameters()) {
            if (StringUtils.isNotBlank(naslTypeElementMembers.getClassTypeParam(parameter.getType(), getTypeParamNames(methodTree)))) {
                continue;
            }
            result.add(resolveParam(parameter));
        }
        validateParams(methodTree, result);
        return result;
    }

    /**
     * For each name that getClassTypeParam returns, every kept Param's annotation is checked for a
     * "typeParam" of that name. For example, with <T>, a parameter matched as T plus a List<T>
     * parameter sends T to the check with the coexistence message. Cost is names times params.
     */
    private void validateParams(MethodTree methodTree, List<Param> result) {
        methodTree.getParameters().stream()
                .map(parameter -> naslTypeElementMembers.getClassTypeParam(parameter.getType(), getTypeParamNames(methodTree)))
                .filter(StringUtils::isNotBlank)
                .forEach(classTypeParam -> result.stream()
                        .map(Param::getTypeAnnotation)
                        .forEach(typeAnnotation -> naslTypeElementMembers.checkIfContainsTypeKindAndTypeName(typeAnnotation, "typeParam",
                                classTypeParam, "Class generic " + classTypeParam + " cannot coexist with generic " + classTypeParam + " in other parameter lists.")));
    }

    @Override
    protected Param resolveParam(VariableTree parameter) {
        Param param = super.resolveParam(parameter);
        // Same spread marking as resolveParamIgnoreParamVerify; both entry points must keep it, or
        // one path would lose varargs.
        if (isLegalSpreadType(parameter)) {
            param.setSpread(true);
        }
        return param;
    }

    protected List<TypeParam> resolveTypeParams(MethodTree methodTree) {
        return getTypeParamNames(methodTree).stream()
                .map(tp -> {
                    TypeParam typeParam = new TypeParam();
                    // The comparison ignores case, so a name that differs from a listed type only
                    // in letter case is also rejected.
                    if (JavaTypeDeclaration.JAVA_PRIMITIVE_SIMPLE_TYPES_WITH_STRING.stream().anyMatch(t -> StringUtils.equalsIgnoreCase(t, tp))) {
                        throw new IllegalStateException(MessageFormat.format("Type parameters [{0}] cannot have the same name as the primitive type.", tp));
                    }
                    typeParam.setName(naslEnvironment.validateNameIsIllegal(tp));
                    // The display name comes from the method's parameter comment looked up by the
                    // type parameter's name on the current element.
                    typeParam.setDisplayName(naslEnvironment.getMethodParameterComment(element, tp));
                    return typeParam;
                })
                .collect(Collectors.toList());
    }

    /**
     * Left empty so the parent's per-parameter checks do not run, letting function-typed
     * parameters through.
     */
    @Override
    protected void validateParam(Param param) {
        //func/logic 高版本参数类型支持function，不在这校验
    }

    @Override
    protected void validateReturn(List<Return> returns) {
        if (CollectionUtils.isEmpty(returns)) {
            return;
        }

        // Only the first return entry is checked for a function kind.
        naslTypeElementMembers.checkIfContainsTypeKind(IterableUtils.first(returns).getTypeAnnotation(), "function",
                "The return type defined as function is not supported.");
    }

    /**
     * Three outcomes: any return gives false; no return and no throws clause gives true; no return
     * but declared throws fails.
     */
    @Override
    protected boolean doNotGenerateEnhanceMethodHook(List<Return> returns) {
        if (CollectionUtils.isNotEmpty(returns)) {
            return false;
        }
        if (CollectionUtils.isEmpty(tree.getThrows())) {
            return true;
        }
        throw new IllegalArgumentException("Declaring checked exceptions is not supported when there is no return value.");
    }

    protected List<String> getTypeParamNames(MethodTree methodTree) {
        // Bounds are checked before any name is returned, so every caller fails on <T extends X>;
        // this runs again on every call, including once per parameter during resolution.
        methodTree.getTypeParameters().stream()
                .filter(tp -> CollectionUtils.isNotEmpty(tp.getBounds()))
                .findAny()
                .ifPresent(tp -> {
                    throw new IllegalArgumentException(MessageFormat.format("Type parameters [{0}] cannot limit bounds.", tp.getName()));
                });
        return methodTree.getTypeParameters().stream()
                .map(tp -> tp.getName().toString())
                .collect(Collectors.toList());
    }

    /**
     * A parameter counts only if it is a javac variable declaration whose type is an array; its
     * printed source tells varargs apart from an explicit array.
     */
    protected boolean isLegalSpreadType(VariableTree parameter) {
        if (!(parameter instanceof JCTree.JCVariableDecl) || parameter.getType().getKind() != Tree.Kind.ARRAY_TYPE) {
            return false;
        }
        // The printed declaration is split on spaces. "String... names" gives "String..." and
        // "names", which passes. "String[] names" ends with "[]" in the first token, and "final
        // String[] names" in the second, so both throw.
        String[] nameAndType = StringUtils.split(parameter.toString(), " ");
        if (StringUtils.endsWith(nameAndType[0], "[]") || StringUtils.endsWith(nameAndType[1], "[]")) {
            throw new IllegalArgumentException("Using array types to define spread parameters is not supported.");
        }
        return true;
    }

}
