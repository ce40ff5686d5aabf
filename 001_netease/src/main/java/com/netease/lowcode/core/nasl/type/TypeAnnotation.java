/*
 * Describes a type as a mutable, serializable bean: a kind, a namespace and a name, plus optional
 * type arguments, return types, an inferred flag and an untyped rule map. The static factories
 * preset kind and namespace for primitive, reference, generic, function, union and type-parameter
 * shapes. The static predicates classify an existing instance by comparing those same three
 * strings. The two list fields hold further TypeAnnotation objects, so one annotation can nest
 * others as a tree.
 */
package com.netease.lowcode.core.nasl.type;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if the nested lists and ruleMap hold
 * serializable objects.
 */
public class TypeAnnotation implements Serializable {

    public static final String PRIMITIVE_TYPE_KIND = "primitive";
    public static final String FUNCTION_TYPE_KIND = "function";
    public static final String UNION_TYPE_KIND = "union";
    public static final String ERROR_TYPE_NAME = "Error";
    public static final String NASL_CORE_NAMESPACE = "nasl.core";
    public static final String NASL_UI_NAMESPACE = "nasl.ui";
    public static final String NASL_ERROR_NAMESPACE = "nasl.error";
    public static final String TYPE_PARAM = "typeParam";

    /**
     * Defaults to the tag "TypeAnnotation" on every new instance, factories included, and can be
     * overwritten through setConcept.
     */
    String concept = "TypeAnnotation";

    String typeKind;
    String typeNamespace;
    String typeName;
    List<TypeAnnotation> typeArguments;
    Boolean inferred;

    /**
     * Typed as Object, so any value fits; callers must know its shape before casting.
     */
    Object ruleMap;

    /**
     * A list of annotations rather than a single one; it stays null unless a caller sets it, even
     * after constructFunctionType.
     */
    List<TypeAnnotation> returnType;

    public static TypeAnnotation constructPrimitiveType(String typeName) {
        TypeAnnotation typeAnnotation = new TypeAnnotation();
        typeAnnotation.setTypeKind(PRIMITIVE_TYPE_KIND);
        typeAnnotation.setTypeNamespace(NASL_CORE_NAMESPACE);
        typeAnnotation.setTypeName(typeName);
        return typeAnnotation;
    }

    /**
     * Kind is the literal "reference"; isErrorType matches only on this same literal.
     */
    public static TypeAnnotation constructReferenceType(String namespace, String typeName) {
        TypeAnnotation typeAnnotation = new TypeAnnotation();
        typeAnnotation.setTypeKind("reference");
        typeAnnotation.setTypeNamespace(namespace);
        typeAnnotation.setTypeName(typeName);
        return typeAnnotation;
    }

    /**
     * The namespace is fixed to "nasl.collection" whatever typeName is passed; typeArguments is
     * left null for the caller to fill.
     */
    public static TypeAnnotation constructGenericType(String typeName) {
        TypeAnnotation typeAnnotation = new TypeAnnotation();
        typeAnnotation.setTypeKind("generic");
        typeAnnotation.setTypeNamespace("nasl.collection");
        typeAnnotation.setTypeName(typeName);
        return typeAnnotation;
    }

    public static TypeAnnotation constructFunctionType() {
        TypeAnnotation typeAnnotation = new TypeAnnotation();
        typeAnnotation.setTypeKind(FUNCTION_TYPE_KIND);
        typeAnnotation.setTypeNamespace(NASL_CORE_NAMESPACE);
        typeAnnotation.setTypeName("");
        return typeAnnotation;
    }

    /**
     * Sets exactly the three strings isUnionType checks, so the result always passes that test.
     */
    public static TypeAnnotation constructUnionType() {
        TypeAnnotation typeAnnotation = new TypeAnnotation();
        typeAnnotation.setTypeKind(UNION_TYPE_KIND);
        typeAnnotation.setTypeNamespace(NASL_CORE_NAMESPACE);
        typeAnnotation.setTypeName("Union");
        return typeAnnotation;
    }

    /**
     * Leaves typeNamespace null; only kind and name are set.
     */
    public static TypeAnnotation constructTypeParam(String typeName) {
        TypeAnnotation typeAnnotation = new TypeAnnotation();
        typeAnnotation.setTypeKind(TYPE_PARAM);
        typeAnnotation.setTypeName(typeName);
        return typeAnnotation;
    }

    public static boolean isUnionType(TypeAnnotation typeAnnotation) {
        // The argument itself must not be null, since its getters are called directly; null fields
        // only make the comparison false.
        return StringUtils.equals(typeAnnotation.getTypeKind(), UNION_TYPE_KIND) &&
                StringUtils.equals(typeAnnotation.getTypeNamespace(), NASL_CORE_NAMESPACE) &&
                StringUtils.equals(typeAnnotation.getTypeName(), "Union");
    }

    public static boolean isErrorType(TypeAnnotation typeAnnotation) {
        // Example: constructReferenceType("nasl.error", "Error") passes, while
        // constructReferenceType("nasl.core", "Error") fails on the namespace.
        return StringUtils.equals(typeAnnotation.getTypeKind(), "reference") &&
                StringUtils.equalsAny(typeAnnotation.getTypeNamespace(), NASL_UI_NAMESPACE, NASL_ERROR_NAMESPACE) &&
                StringUtils.equals(typeAnnotation.getTypeName(), ERROR_TYPE_NAME);
    }

    /**
     * 判定是否是S的{}类型
     */
    public static boolean isDummyVoidType(TypeAnnotation typeAnnotation) {
        // isBlank counts null, empty and whitespace as blank, so a bare new TypeAnnotation()
        // passes, but no factory result does, because each one sets typeKind.
        return StringUtils.isBlank(typeAnnotation.getTypeKind())
                && StringUtils.isBlank(typeAnnotation.getTypeNamespace())
                && StringUtils.isBlank(typeAnnotation.getTypeName());
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public String getTypeKind() {
        return typeKind;
    }

    public void setTypeKind(String typeKind) {
        this.typeKind = typeKind;
    }

    public String getTypeNamespace() {
        return typeNamespace;
    }

    public void setTypeNamespace(String typeNamespace) {
        this.typeNamespace = typeNamespace;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<TypeAnnotation> getTypeArguments() {
        return typeArguments;
    }

    public void setTypeArguments(List<TypeAnnotation> typeArguments) {
        this.typeArguments = typeArguments;
    }

    public Boolean isInferred() {
        return inferred;
    }

    public void setInferred(Boolean inferred) {
        this.inferred = inferred;
    }

    public Object getRuleMap() {
        return ruleMap;
    }

    public void setRuleMap(Object ruleMap) {
        this.ruleMap = ruleMap;
    }

    /**
     * Returns the same field as isInferred, which can be null when never set.
     */
    public Boolean getInferred() {
        return inferred;
    }

    public List<TypeAnnotation> getReturnType() {
        return returnType;
    }

    public void setReturnType(List<TypeAnnotation> returnType) {
        this.returnType = returnType;
    }
}
