/*
 * Turns javac type trees into the type strings that Java declarations record. getJavaType shortens
 * known types, qualifies other identifiers, accepts void, writes arrays as varargs, and sends
 * parameterized types to a resolver table whose entries call back into it for each argument. The
 * two getJavaTypeOrStructure methods accept only identifiers and pass non-wrapper ones through the
 * type reference resolver. Unhandled trees raise IllegalStateException with the shared message.
 */
package com.netease.lowcode.core.collector.v2_22;

import com.netease.lowcode.core.NaslTypeElementMembers;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import org.apache.commons.lang3.ClassUtils;
import com.netease.lowcode.core.util.Predicate;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.Tree;
import com.sun.tools.javac.tree.JCTree;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.type.TypeKind;

public class JavaTypeDeclaration {

    private JavaTypeDeclaration() {
    }

    /**
     * MessageFormat pattern where {0} receives the offending tree or type tag.
     */
    public static final String ERROR_MESSAGE = "{0} type are not currently supported.";

    /**
     * Fully qualified names of the eight wrapper classes and String, matched against identifier
     * symbols; the next list holds the same nine types by simple name.
     */
    public static final List<String> JAVA_PRIMITIVE_TYPES_WITH_STRING = Collections.unmodifiableList(
            Arrays.asList(Byte.class.getName(), Short.class.getName(), Integer.class.getName(),
                    Long.class.getName(), Float.class.getName(), Double.class.getName(),
                    Boolean.class.getName(), Character.class.getName(), String.class.getName()));

    public static final List<String> JAVA_PRIMITIVE_SIMPLE_TYPES_WITH_STRING = Collections.unmodifiableList(
            Arrays.asList(Byte.class.getSimpleName(), Short.class.getSimpleName(), Integer.class.getSimpleName(),
                    Long.class.getSimpleName(), Float.class.getSimpleName(), Double.class.getSimpleName(),
                    Boolean.class.getSimpleName(), Character.class.getSimpleName(), String.class.getSimpleName()));

    /**
     * Maps each fully qualified name to the short name getJavaType writes. Byte, Short, Float and
     * Character are not in it, so those identifiers keep their qualified names.
     */
    public static final Map<String, String> JAVA_PRIMITIVE_NAME_MAPPER = Collections.unmodifiableMap(
            constructPrimitiveJavaTypeMapper()
    );

    /**
     * Each key tests the raw type's name and each value renders the whole parameterized tree. Keys
     * are lambdas compared by identity, so entries are found by scanning, as getJavaType does.
     */
    public static final Map<Predicate<String>, Function<JCTree.JCTypeApply, String>> JAVA_GENERIC_RESOLVER = Collections.unmodifiableMap(
            constructGenericJavaTypeResolver()
    );

    /**
     * 通过variable获取到完整的类型名称
     *
     * @param variable 将一个变量
     * @return 类的全限定名
     */
    public static String getJavaType(Tree variable) {
        if (variable instanceof JCTree.JCIdent) {
            JCTree.JCIdent identifier = (JCTree.JCIdent) variable;
            // 基础类型
            if (JAVA_PRIMITIVE_NAME_MAPPER.containsKey(identifier.sym.toString())) {
                // For example, an identifier for java.lang.Integer yields "Integer", while a user
                // class yields its fully qualified name from the return below.
                return JAVA_PRIMITIVE_NAME_MAPPER.get(identifier.sym.toString());
            }

            return identifier.type.asElement().toString();
        } else if (variable instanceof JCTree.JCPrimitiveTypeTree) {
            JCTree.JCPrimitiveTypeTree primitiveType = (JCTree.JCPrimitiveTypeTree) variable;
            // Only void is accepted here; int, long and the other primitives throw, so values must
            // be declared with wrapper types.
            if (primitiveType.getPrimitiveTypeKind() == TypeKind.VOID) {
                return "void";
            }

            // 除void以外的基础类型均不支持
            throw new IllegalStateException(MessageFormat.format(ERROR_MESSAGE, primitiveType.typetag));
        } else if (variable instanceof JCTree.JCTypeApply) {
            JCTree.JCTypeApply generic = (JCTree.JCTypeApply) variable;
            // The predicates test four distinct names and a prefix that none of those names starts
            // with, so at most one entry applies and the HashMap's unspecified order cannot change
            // the result; no match throws.
            return JAVA_GENERIC_RESOLVER.entrySet().stream()
                    .filter(e -> e.getKey().evaluate(generic.getType().type.toString()))
                    .findFirst()
                    .map(e -> e.getValue().apply(generic))
                    .orElseThrow(() -> new IllegalStateException(MessageFormat.format(ERROR_MESSAGE, variable)));
        } else if (variable instanceof JCTree.JCArrayTypeTree) {
            JCTree.JCArrayTypeTree arrayType = (JCTree.JCArrayTypeTree) variable;
            // Arrays become varargs notation on the element type, so String[] yields "String...".
            return getJavaType(arrayType.getType()) + "...";
        } else {
            // Wildcards, qualified names written out in source and other tree kinds end up here.
            throw new IllegalStateException(MessageFormat.format(ERROR_MESSAGE, variable));
        }
    }

    /**
     * 通过variable获取到完整的命名空间，对于java原生类型，返回java原生类型，内置的结构定义在spi中已经包含
     *
     * @param variable               变量类型
     * @param roundEnv               当前处理轮次的环境
     * @param libraryName            依赖库名称
     * @param naslTypeElementMembers 类型引用解析器
     * @return java原生类型名或结构的命名空间加名称
     */
    public static String getJavaTypeOrStructureNamespace(Tree variable, RoundEnvironment roundEnv, String libraryName, NaslTypeElementMembers naslTypeElementMembers) {
        if (variable instanceof JCTree.JCIdent) {
            JCTree.JCIdent identifier = (JCTree.JCIdent) variable;
            // Wrapper and String identifiers return their fully qualified name, such as
            // "java.lang.Long", without consulting the resolver.
            if (JAVA_PRIMITIVE_TYPES_WITH_STRING.contains(identifier.sym.toString())) {
                return identifier.sym.toString();
            }
            TypeAnnotation ref = naslTypeElementMembers.getReferenceTypeAnnotation(roundEnv, identifier, libraryName);
            // Joins namespace and name with a dot, so namespace "a.b" and name "Foo" give
            // "a.b.Foo"; joinWith prints a null part as empty.
            return StringUtils.joinWith(".", ref.getTypeNamespace(), ref.getTypeName());
        } else if (variable instanceof JCTree.JCPrimitiveTypeTree && ((JCTree.JCPrimitiveTypeTree) variable).typetag.getPrimitiveTypeKind().isPrimitive()) {
            // Reached for int, boolean and the other primitive kinds. void is not a primitive
            // kind, so it falls to the general message below, as do parameterized and array types.
            throw new IllegalStateException(
                    (((JCTree.JCPrimitiveTypeTree) variable).typetag) + " type are not currently supported, " +
                            "Consider defining it as a wrapper type."
            );
        } else {
            throw new IllegalStateException(MessageFormat.format(ERROR_MESSAGE, variable));
        }
    }

    /**
     * 通过variable获取到完整的类型名称，对于java原生类型，返回java原生类型
     *
     * @param variable               变量类型
     * @param roundEnv               当前处理轮次的环境
     * @param libraryName            依赖库名称
     * @param naslTypeElementMembers 类型引用解析器
     * @return java原生类型名或结构的全限定类名
     */
    public static String getJavaTypeOrStructureName(Tree variable, RoundEnvironment roundEnv, String libraryName, NaslTypeElementMembers naslTypeElementMembers) {
        if (variable instanceof JCTree.JCIdent) {
            JCTree.JCIdent identifier = (JCTree.JCIdent) variable;
            if (JAVA_PRIMITIVE_TYPES_WITH_STRING.contains(identifier.sym.toString())) {
                return identifier.sym.toString();
            }
            // The resolver's result is not used here; the returned name is the element's own fully
            // qualified class name.
            naslTypeElementMembers.getReferenceTypeAnnotation(roundEnv, identifier, libraryName);
            return identifier.type.asElement().toString();
        } else if (variable instanceof JCTree.JCPrimitiveTypeTree && ((JCTree.JCPrimitiveTypeTree) variable).typetag.getPrimitiveTypeKind().isPrimitive()) {
            throw new IllegalStateException(
                    (((JCTree.JCPrimitiveTypeTree) variable).typetag) + " type are not currently supported, " +
                            "Consider defining it as a wrapper type."
            );
        } else {
            throw new IllegalStateException(MessageFormat.format(ERROR_MESSAGE, variable));
        }
    }


    /**
     * Keys are fully qualified class names and values are the short names written out; its only
     * caller wraps the map as unmodifiable.
     */
    private static Map<String, String> constructPrimitiveJavaTypeMapper() {
        Map<String, String> primitiveWrappers = new HashMap<>();
        primitiveWrappers.put(Boolean.class.getName(), "Boolean");
        primitiveWrappers.put(Integer.class.getName(), "Integer");
        primitiveWrappers.put(Long.class.getName(), "Long");
        primitiveWrappers.put(Double.class.getName(), "Double");
        primitiveWrappers.put(String.class.getName(), "String");
        primitiveWrappers.put(LocalDate.class.getName(), "LocalDate");
        primitiveWrappers.put(LocalTime.class.getName(), "LocalTime");
        primitiveWrappers.put(ZonedDateTime.class.getName(), "ZonedDateTime");
        primitiveWrappers.put(BigDecimal.class.getName(), "BigDecimal");
        primitiveWrappers.put(Void.class.getName(), "Void");
        return primitiveWrappers;
    }

    /**
     * 构建特殊java类型的解析逻辑
     */
    private static Map<Predicate<String>, Function<JCTree.JCTypeApply, String>> constructGenericJavaTypeResolver() {
        // Class<X> returns its first argument's source text unresolved, so Class<Foo> gives "Foo";
        // Function, List, Map and the FunctionN family all share genericTypeFunction.
        Map<Predicate<String>, Function<JCTree.JCTypeApply, String>> resolver = new HashMap<>();
        // Writes the raw type's short name followed by each argument resolved through getJavaType,
        // so nesting works: when the raw name is java.util.Map and the arguments are String and
        // List<Long>, the result is "Map<String, List<Long>>".
        Function<JCTree.JCTypeApply, String> genericTypeFunction = generic -> {
            List<String> javaTypes = new ArrayList<>();
            // Any argument getJavaType cannot handle, such as a wildcard, makes the whole
            // resolution throw.
            for (JCTree.JCExpression typeArgument : generic.getTypeArguments()) {
                javaTypes.add(getJavaType(typeArgument));
            }
            return javaTypes.stream()
                    .collect(Collectors.joining(", ", ClassUtils.getShortClassName(generic.getType().type.toString()) + "<", ">"));
        };
        // java.lang.Class<XXX> -> XXX
        resolver.put(t -> StringUtils.equals(t, Class.class.getName())
                , generic -> generic.getTypeArguments().get(0).toString());
        // java.util.function.Function -> Function<XXX, YYY>
        resolver.put(t -> StringUtils.equals(t, Function.class.getName())
                , genericTypeFunction);
        // java.util.List -> List<XXX>
        resolver.put(t -> StringUtils.equals(t, List.class.getName())
                , genericTypeFunction);
        // java.util.Map -> Map<XXX, YYY>
        resolver.put(t -> StringUtils.equals(t, Map.class.getName())
                , genericTypeFunction);
        // com.netease.cloud.nasl.java.definition.function.Function* -> FunctionN<XX, X>
        resolver.put(t -> StringUtils.startsWith(t, "com.netease.cloud.nasl.java.definition.function.Function")
                , genericTypeFunction);
        return resolver;
    }

}
