/*
 * Turns javac type trees for declared fields, parameters and return types into NASL TypeAnnotation
 * trees, and checks those trees for kinds that are not allowed. getTypeAnnotation picks a path by
 * tree node: plain identifiers go either to a lookup table keyed by Java class names or to a
 * reference path, which first has NaslCollection process the referenced element and then asks
 * NaslEnvironment for its namespace. Parameterized List and Map types get a generic wrapper, and a
 * resolver then calls getTypeAnnotation again for each type argument. The lookup tables are built
 * once per instance by protected construct methods, which subclasses can override along with the
 * validate hooks. Because these methods run from field initializers during this constructor, an
 * override must not read fields that a subclass declares.
 */
package com.netease.lowcode.core;

import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import com.netease.lowcode.core.nasl.v3_8.expression.DefaultValue;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import com.netease.lowcode.core.util.Predicate;
import com.netease.lowcode.core.util.QuaConsumer;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.Tree;
import com.sun.tools.javac.tree.JCTree;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.type.TypeKind;

@SupportedVersionRange("[2.14, 2.19)")
public class NaslTypeElementMembers {

    /**
     * MessageFormat fills {0} with the offending type's source text or symbol name, for example
     * "int type are not currently supported."
     */
    protected static final String ERROR_MESSAGE = "{0} type are not currently supported.";
    protected static final String LIST_TYPE_PARAM_ERROR_MESSAGE = "List type param defined as {0} type are not supported.";
    protected static final String MAP_VALUE_TYPE_PARAM_ERROR_MESSAGE = "The value type of Map does not support defined as {0} type.";

    /**
     * Maps a fully qualified class name such as "java.lang.Integer" to a supplier of the matching
     * NASL primitive annotation, so each lookup builds its annotation again rather than sharing
     * one instance.
     */
    protected final Map<String, Supplier<TypeAnnotation>> naslPrimitiveWrappers = Collections.unmodifiableMap(constructPrimitiveTypeAnnotationWrappers());

    /**
     * Keys are predicates over the raw type name held in a HashMap, so iteration order is
     * unspecified and findFirst takes whichever matching entry it meets first; predicates must not
     * overlap.
     */
    protected final Map<Predicate<String>, Supplier<TypeAnnotation>> naslGenericWrappers = Collections.unmodifiableMap(constructGenericTypeAnnotationWrappers());

    /**
     * Same predicate keying as the generic wrappers; the matching consumer fills the type
     * arguments of the annotation built from those wrappers.
     */
    protected final Map<Predicate<String>, QuaConsumer<RoundEnvironment, JCTree.JCTypeApply, String, TypeAnnotation>> naslGenericResolver = Collections.unmodifiableMap(constructGenericTypeAnnotationResolver());

    /**
     * Empty in this class, so getPrimitiveDefaultValue yields null unless a subclass supplies
     * wrappers.
     */
    protected final Map<Predicate<String>, Function<Object, DefaultValue>> naslPrimitiveDefaultValueWrappers = Collections.unmodifiableMap(constructPrimitiveDefaultValueWrappers());

    protected final NaslCollection naslCollection;

    protected final NaslEnvironment naslEnvironment;

    public NaslTypeElementMembers(NaslCollection naslCollection, NaslEnvironment naslEnvironment) {
        this.naslCollection = naslCollection;
        this.naslEnvironment = naslEnvironment;
    }

    /**
     * getTypeAnnotation returns null for a void type tree, so this variant rejects void, for
     * example as a field or parameter type.
     */
    public TypeAnnotation getRequiredTypeAnnotation(RoundEnvironment roundEnv, Tree variable, String libraryName) {
        TypeAnnotation typeAnnotation = getTypeAnnotation(roundEnv, variable, libraryName);
        if (Objects.isNull(typeAnnotation)) {
            throw new IllegalStateException(MessageFormat.format(ERROR_MESSAGE, variable.toString()));
        }
        return typeAnnotation;
    }

    public TypeAnnotation getTypeAnnotation(RoundEnvironment roundEnv, Tree variable, String libraryName) {
        // An identifier's symbol prints as a qualified name such as "java.lang.String"; any name
        // missing from the primitive table is treated as a reference to another declared type.
        if (variable instanceof JCTree.JCIdent) {
            JCTree.JCIdent identifier = (JCTree.JCIdent) variable;
            if (isNaslPrimitiveType(identifier.sym.toString())) {
                return getPrimitiveTypeAnnotation(identifier);
            } else {
                return getReferenceTypeAnnotation(roundEnv, identifier, libraryName);
            }
        } else if (variable instanceof JCTree.JCPrimitiveTypeTree) {
            JCTree.JCPrimitiveTypeTree primitiveType = (JCTree.JCPrimitiveTypeTree) variable;
            // True primitives such as int or boolean are rejected, and the message suggests the
            // wrapper class, for example Integer.
            if (primitiveType.typetag.getPrimitiveTypeKind().isPrimitive()) {
                throw new IllegalStateException(MessageFormat.format(ERROR_MESSAGE, primitiveType.typetag.toString()) + " Consider defining it as a wrapper type.");
            } else if (primitiveType.getPrimitiveTypeKind() != TypeKind.VOID) {
                throw new IllegalStateException(MessageFormat.format(ERROR_MESSAGE, primitiveType.typetag.toString()));
            } else {
                return null;
            }
        } else if (variable instanceof JCTree.JCTypeApply) {
            return getGenericTypeAnnotation(roundEnv, (JCTree.JCTypeApply) variable, libraryName);
        } else {
            // Any other tree shape, for example an array type or a wildcard, is rejected.
            throw new IllegalStateException(MessageFormat.format(ERROR_MESSAGE, variable.toString()));
        }
    }

    /**
     * Only the children are inspected, not the root, so a top-level function annotation passes,
     * while a function kind anywhere inside its return types or type arguments throws.
     */
    public void checkIfNestedFunction(TypeAnnotation typeAnnotation, String errorMessage) {
        if (!CollectionUtils.isEmpty(typeAnnotation.getReturnType())) {
            typeAnnotation.getReturnType().forEach(t -> checkIfContainsTypeKind(t, "function", errorMessage));
        }

        if (!CollectionUtils.isEmpty(typeAnnotation.getTypeArguments())) {
            typeAnnotation.getTypeArguments().forEach(t -> checkIfContainsTypeKind(t, "function", errorMessage));
        }
    }

    /**
     * Depth-first search that throws on the first node whose kind matches. The early return skips
     * leaves; the null checks below cover a node where only one of the two lists is set.
     */
    public void checkIfContainsTypeKind(TypeAnnotation typeAnnotation, String typeKind, String errorMessage) {
        if (StringUtils.equals(typeAnnotation.getTypeKind(), typeKind)) {
            throw new IllegalStateException(errorMessage);
        } else {
            if (CollectionUtils.isEmpty(typeAnnotation.getTypeArguments()) && CollectionUtils.isEmpty(typeAnnotation.getReturnType())) {
                return;
            }

            if (Objects.nonNull(typeAnnotation.getTypeArguments())) {
                typeAnnotation.getTypeArguments().forEach(t -> checkIfContainsTypeKind(t, typeKind, errorMessage));
            }
            if (Objects.nonNull(typeAnnotation.getReturnType())) {
                typeAnnotation.getReturnType().forEach(t -> checkIfContainsTypeKind(t, typeKind, errorMessage));
            }
        }
    }

    public void checkIfContainsTypeKindAndTypeName(TypeAnnotation typeAnnotation, String typeKind, String typeName, String errorMessage) {
        if (containsTypeKindAndTypeName(typeAnnotation, typeKind, typeName)) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Same traversal as checkIfContainsTypeKind, but both kind and name must match on the same
     * node, and it answers with a boolean instead of throwing.
     */
    public boolean containsTypeKindAndTypeName(TypeAnnotation typeAnnotation, String typeKind, String typeName) {
        if (StringUtils.equals(typeAnnotation.getTypeKind(), typeKind) && StringUtils.equals(typeAnnotation.getTypeName(), typeName)) {
            return true;
        } else {
            if (CollectionUtils.isEmpty(typeAnnotation.getTypeArguments()) && CollectionUtils.isEmpty(typeAnnotation.getReturnType())) {
                return false;
            }

            if (Objects.nonNull(typeAnnotation.getTypeArguments())
                    && typeAnnotation.getTypeArguments().stream().anyMatch(t -> containsTypeKindAndTypeName(t, typeKind, typeName))) {
                return true;
            }
            if (Objects.nonNull(typeAnnotation.getReturnType())
                    && typeAnnotation.getReturnType().stream().anyMatch(t -> containsTypeKindAndTypeName(t, typeKind, typeName))) {
                return true;
            }

            return false;
        }
    }

    /**
     * Unlike the identifier overload below, this one does not call processElement, so the element
     * is only used to look up its namespace.
     */
    public TypeAnnotation getReferenceTypeAnnotation(Element element, String typeName, String libraryName) {
        String typeNamespace = naslEnvironment.getTypeNamespace(element, libraryName);
        return getNaslReferenceType(typeNamespace, typeName);
    }

    /**
     * Gives the type argument of a Class<T> parameter when T is one of the allowed names, and ""
     * for any non-Class tree. With typeParam [T, R], Class<T> returns "T", Class<U> throws, and a
     * raw Class throws.
     */
    public String getClassTypeParam(Tree variable, List<String> typeParam) {
        if (!isClassParam(variable)) {
            return "";
        }

        if (variable instanceof JCTree.JCIdent && StringUtils.equals(((JCTree.JCIdent) variable).type.toString(), Class.class.getName())) {
            throw new IllegalStateException("Class type parameters must define generics.");
        }

        if (variable instanceof JCTree.JCTypeApply && StringUtils.equals(((JCTree.JCTypeApply) variable).getType().type.toString(), Class.class.getName())) {
            String typeArgument = ((JCTree.JCTypeApply) variable).getTypeArguments().get(0).toString();
            // An empty or null typeParam means no generic names are available, so Class<?> and
            // every other argument are refused.
            if (CollectionUtils.isEmpty(typeParam)) {
                throw new IllegalArgumentException("Class must define specific generic parameters, cannot use [?].");
            } else if (ListUtils.indexOf(typeParam, t -> StringUtils.equals(t, typeArgument)) == -1) {
                throw new IllegalStateException("The generic parameters of Class must be defined in the following range: " + typeParam);
            } else {
                return typeArgument;
            }
        }

        return "";
    }

    public boolean isClassParam(Tree variable) {
        // Compares the attributed type's text with "java.lang.Class", so the tree must already
        // carry a resolved type.
        boolean isClassIdent = variable instanceof JCTree.JCIdent && StringUtils.equals(((JCTree.JCIdent) variable).type.toString(), Class.class.getName());

        boolean isClassTypeApply = variable instanceof JCTree.JCTypeApply && StringUtils.equals(((JCTree.JCTypeApply) variable).getType().type.toString(), Class.class.getName());

        return isClassIdent || isClassTypeApply;
    }

    public TypeAnnotation getReferenceTypeAnnotation(RoundEnvironment roundEnv, JCTree.JCIdent identifier, String libraryName) {
        // The referenced type is handed to NaslCollection before the reference is built, so the
        // class it points to is processed as well, not just the reference to it.
        naslCollection.processElement(roundEnv, identifier.type.asElement());
        String typeNamespace = naslEnvironment.getTypeNamespace(identifier.type.asElement(), libraryName);
        // The name is the simple name as written in source, for example "User"; the namespace
        // carries the rest of the qualification.
        return getNaslReferenceType(typeNamespace, identifier.name.toString());
    }

    public TypeAnnotation getNaslReferenceType(String namespace, String typeName) {
        return TypeAnnotation.constructReferenceType(namespace, typeName);
    }

    public boolean isNASLRequired(Element element) {
        return Objects.nonNull(naslEnvironment.getAnnotation(element, NaslEnvironment.NASL_REQUIRED_ANNOTATION));
    }

    protected TypeAnnotation getPrimitiveTypeAnnotation(JCTree.JCIdent identifier) {
        TypeAnnotation typeAnnotation = getNaslPrimitiveType(identifier.sym.toString());
        // isNaslPrimitiveType has already checked the key on the getTypeAnnotation path, so this
        // throw is reached only when the method is called directly with an unknown name.
        if (Objects.isNull(typeAnnotation)) {
            throw new IllegalStateException(MessageFormat.format(ERROR_MESSAGE, identifier.sym.toString()));
        }

        return typeAnnotation;
    }

    protected TypeAnnotation getGenericTypeAnnotation(RoundEnvironment roundEnv, JCTree.JCTypeApply generic, String libraryName) {
        TypeAnnotation typeAnnotation = getNaslGenericType(generic.getType().type.toString());
        if (Objects.isNull(typeAnnotation)) {
            throw new IllegalStateException(generic.getType().type.toString() + " type of the field are not currently supported.");
        }

        // The resolver changes the freshly built annotation in place; a type with a wrapper but no
        // resolver keeps no type arguments.
        naslGenericResolver.entrySet().stream()
                .filter(t -> t.getKey().evaluate(generic.getType().type.toString()))
                .findFirst()
                .ifPresent(t -> t.getValue().accept(roundEnv, generic, libraryName, typeAnnotation));

        return typeAnnotation;
    }

    protected boolean isNaslPrimitiveType(String type) {
        return naslPrimitiveWrappers.containsKey(type);
    }

    protected TypeAnnotation getNaslGenericType(String type) {
        return naslGenericWrappers.entrySet().stream().filter(t -> t.getKey().evaluate(type))
                .findFirst()
                .map(t -> t.getValue().get())
                .orElse(null);
    }

    public TypeAnnotation getNaslPrimitiveType(String type) {
        if (naslPrimitiveWrappers.containsKey(type)) {
            return naslPrimitiveWrappers.get(type).get();
        }
        return null;
    }

    public DefaultValue getPrimitiveDefaultValue(String type, Object value) {
        // Both a missing value and a value whose text is "null", such as a literal null
        // initializer, give no default value.
        if (Objects.isNull(value) || StringUtils.equals(value.toString(), "null")) {
            return null;
        }
        return naslPrimitiveDefaultValueWrappers.entrySet().stream().filter(t -> t.getKey().evaluate(type))
                .findFirst()
                .map(t -> t.getValue().apply(value))
                .orElse(null);
    }

    /**
     * Keys come from getName, for example "java.time.ZonedDateTime" maps to "DateTime"; only
     * wrapper and library classes appear, since primitive keywords are rejected earlier.
     */
    protected Map<String, Supplier<TypeAnnotation>> constructPrimitiveTypeAnnotationWrappers() {
        Map<String, Supplier<TypeAnnotation>> primitiveWrappers = new HashMap<>();
        // boolean
        primitiveWrappers.put(Boolean.class.getName(), () -> {
            return TypeAnnotation.constructPrimitiveType("Boolean");
        });
        // int
        primitiveWrappers.put(Integer.class.getName(), () -> {
            return TypeAnnotation.constructPrimitiveType("Integer");
        });
        // long
        primitiveWrappers.put(Long.class.getName(), () -> {
            return TypeAnnotation.constructPrimitiveType("Long");
        });
        // double
        primitiveWrappers.put(Double.class.getName(), () -> {
            return TypeAnnotation.constructPrimitiveType("Double");
        });
        // string
        primitiveWrappers.put(String.class.getName(), () -> {
            return TypeAnnotation.constructPrimitiveType("String");
        });
        // date
        primitiveWrappers.put(LocalDate.class.getName(), () -> {
            return TypeAnnotation.constructPrimitiveType("Date");
        });
        // time
        primitiveWrappers.put(LocalTime.class.getName(), () -> {
            return TypeAnnotation.constructPrimitiveType("Time");
        });
        // dateTime
        primitiveWrappers.put(ZonedDateTime.class.getName(), () -> {
            return TypeAnnotation.constructPrimitiveType("DateTime");
        });
        // decimal
        primitiveWrappers.put(BigDecimal.class.getName(), () -> {
            return TypeAnnotation.constructPrimitiveType("Decimal");
        });
        return primitiveWrappers;
    }

    protected Map<Predicate<String>, Supplier<TypeAnnotation>> constructGenericTypeAnnotationWrappers() {
        Map<Predicate<String>, Supplier<TypeAnnotation>> genericWrappers = new HashMap<>();
        // list
        genericWrappers.put(type -> StringUtils.equals(type, List.class.getName()), () -> {
            return TypeAnnotation.constructGenericType("List");
        });
        // map
        genericWrappers.put(type -> StringUtils.equals(type, Map.class.getName()), () -> {
            return TypeAnnotation.constructGenericType("Map");
        });
        return genericWrappers;
    }

    protected Map<Predicate<String>, QuaConsumer<RoundEnvironment, JCTree.JCTypeApply, String, TypeAnnotation>> constructGenericTypeAnnotationResolver() {
        Map<Predicate<String>, QuaConsumer<RoundEnvironment, JCTree.JCTypeApply, String, TypeAnnotation>> resolver = new HashMap<>();

        // For List<Integer>, argument 0 resolves through getTypeAnnotation to the Integer
        // primitive and is appended, giving List with one type argument. Existing arguments are
        // kept, and a void or dummy void result is dropped.
        QuaConsumer<RoundEnvironment, JCTree.JCTypeApply, String, TypeAnnotation> listGenericConsumer = (roundEnv, generic, libraryName, typeAnnotation) -> {
            List<TypeAnnotation> typeArguments = ListUtils.defaultIfNull(typeAnnotation.getTypeArguments(), new ArrayList<>());
            // The hook runs before recursion, so a subclass can reject an element type before any
            // nested processing happens.
            validateListGenericType(generic.getTypeArguments().get(0));
            Optional.ofNullable(getTypeAnnotation(roundEnv, generic.getTypeArguments().get(0), libraryName))
                    .filter(t -> !TypeAnnotation.isDummyVoidType(t))
                    .ifPresent(typeArguments::add);
            typeAnnotation.setTypeArguments(typeArguments);
        };

        resolver.put(t -> StringUtils.equals(t, List.class.getName()), listGenericConsumer);

        // The key is appended before the value, so index 0 holds the key type and index 1 the
        // value type. For example, Map<String, List<Long>> gives [String, List<Long>].
        QuaConsumer<RoundEnvironment, JCTree.JCTypeApply, String, TypeAnnotation> mapGenericConsumer = (roundEnv, generic, libraryName, typeAnnotation) -> {
            List<TypeAnnotation> typeArguments = ListUtils.defaultIfNull(typeAnnotation.getTypeArguments(), new ArrayList<>());
            validateMapKeyGenericType(generic.getTypeArguments().get(0));
            validateMapValueGenericType(generic.getTypeArguments().get(1));
            Optional.ofNullable(getTypeAnnotation(roundEnv, generic.getTypeArguments().get(0), libraryName))
                    .filter(t -> !TypeAnnotation.isDummyVoidType(t))
                    .ifPresent(typeArguments::add);
            Optional.ofNullable(getTypeAnnotation(roundEnv, generic.getTypeArguments().get(1), libraryName))
                    .filter(t -> !TypeAnnotation.isDummyVoidType(t))
                    .ifPresent(typeArguments::add);
            typeAnnotation.setTypeArguments(typeArguments);
        };

        resolver.put(t -> StringUtils.equals(t, Map.class.getName()), mapGenericConsumer);

        return resolver;
    }

    /**
     * Subclasses override this to turn raw default values into DefaultValue for the matching type
     * names.
     */
    protected Map<Predicate<String>, Function<Object, DefaultValue>> constructPrimitiveDefaultValueWrappers() {
        return Collections.emptyMap();
    }

    /**
     * Empty hook, so every list element type is accepted here.
     */
    protected void validateListGenericType(JCTree.JCExpression variable) {

    }

    protected void validateMapKeyGenericType(JCTree.JCExpression variable) {
        // Only a plain identifier of String, Integer, BigDecimal or Boolean passes; a key such as
        // Long or a parameterized type such as List<String> throws.
        if (variable instanceof JCTree.JCIdent && StringUtils.equalsAny(variable.type.toString(), String.class.getName(), Integer.class.getName(), BigDecimal.class.getName(), Boolean.class.getName())) {
            return;
        }
        throw new IllegalArgumentException(MessageFormat.format("The key type of Map is not supported as {0}.", variable));
    }

    /**
     * Empty hook, so every map value type is accepted here.
     */
    protected void validateMapValueGenericType(JCTree.JCExpression variable) {

    }
}
