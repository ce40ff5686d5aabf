/*
 * Rewrites the javac syntax tree of a method's owning class so that it gains a sibling method
 * whose result is either the original result or an error structure. appendUnionMethod stores the
 * method, the library name and the owning class declaration in fields. It then builds a method
 * named with the nasl$$enhance$$ prefix, with the original modifiers, parameters and type
 * parameters but an Object return type, and appends it to the class. The body calls the original
 * method inside a try block. Each allowed declared exception gets a catch that returns a new proxy
 * structure built from the exception's message and class name, and NaslProxyStructureGenerator
 * writes that proxy's source. The proxy class names are returned so the caller can react once they
 * are compiled. Per-call state lives in instance fields, so calls must not overlap.
 */
package com.netease.lowcode.core.collector.v2_21;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.SupportedVersionRange;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.Trees;
import com.sun.tools.javac.code.Flags;
import com.sun.tools.javac.code.TypeTag;
import com.sun.tools.javac.processing.JavacProcessingEnvironment;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Context;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;
import com.sun.tools.javac.util.Names;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.type.TypeKind;

@SupportedVersionRange("[2.21, 3.12)")
public class NaslUnionEnhance {

    /**
     * Compared by full type name against each thrown type. If any of these four is declared,
     * generateMethodBody rejects the method, and generateCatchBlocks never produces a catch for
     * them.
     */
    protected static final List<String> INVALID_THROW_EXCEPTIONS = Collections.unmodifiableList(
            Arrays.asList(Throwable.class.getName(), Exception.class.getName(), Error.class.getName(),
                    RuntimeException.class.getName()));

    /**
     * Joined in front of the original name. For example, foo becomes nasl$$enhance$$foo.
     */
    protected static final String METHOD_NAME_PREFIX = "nasl$$enhance$$";

    /**
     * Emptied at the start of every appendUnionMethod call, so it returns only the current
     * method's names.
     */
    protected final Set<String> cachedProxyStructure = new LinkedHashSet<>();

    protected final ProcessingEnvironment processingEnv;

    protected final Names names;

    protected final NaslCollection naslCollection;

    protected final TreeMaker treeMaker;

    /**
     * Set on each call to the tree of the class that owns methodTree. The generated method is
     * appended to its defs.
     */
    protected JCTree.JCClassDecl classDecl;

    protected MethodTree methodTree;

    protected String libraryName;

    public NaslUnionEnhance(ProcessingEnvironment processingEnv, NaslCollection naslCollection) {
        // Casts to the javac implementation, so this works only under javac's processing
        // environment. names and treeMaker are that context's shared instances.
        Context context = ((JavacProcessingEnvironment) processingEnv).getContext();
        this.processingEnv = processingEnv;
        this.names = Names.instance(context);
        this.treeMaker = TreeMaker.instance(context);
        this.naslCollection = naslCollection;
    }

    public Set<String> appendUnionMethod(MethodTree methodTree, String libraryName) {
        this.cachedProxyStructure.clear();
        initializeGlobalVariables(methodTree, libraryName);

        // 1、获取父级元素，newTree设置pos属性
        treeMaker.pos = classDecl.pos;

        // 2、创建方法
        JCTree.JCModifiers modifiers = (JCTree.JCModifiers) methodTree.getModifiers();
        // Modifiers, parameters and type parameters are the original method's own tree nodes,
        // passed in as they are, so both method declarations share them.
        Name name = names.fromString(StringUtils.join(METHOD_NAME_PREFIX, methodTree.getName().toString()));
        // 2.1、修改返回值
        JCTree.JCIdent returnType = treeMaker.Ident(names.fromString("Object"));
        // 2.2、参数
        com.sun.tools.javac.util.List<JCTree.JCVariableDecl> parameters =
                (com.sun.tools.javac.util.List<JCTree.JCVariableDecl>) methodTree.getParameters();
        // 2.3、泛型
        com.sun.tools.javac.util.List<JCTree.JCTypeParameter> typeParameters =
                (com.sun.tools.javac.util.List<JCTree.JCTypeParameter>) methodTree.getTypeParameters();
        // 2.4、方法不需要抛出异常
        JCTree.JCBlock body = generateMethodBody();
        // It declares no throws; every declared exception is caught inside the body instead.
        JCTree.JCMethodDecl enhanceMethodDecl = treeMaker.MethodDef(modifiers, name, returnType, typeParameters,
                parameters, com.sun.tools.javac.util.List.nil(), body, null);
        // A javac List is immutable. append returns a new list, which must be assigned back to
        // defs for the class to change.
        this.classDecl.defs = this.classDecl.defs.append(enhanceMethodDecl);
        return this.cachedProxyStructure;
    }

    protected void initializeGlobalVariables(MethodTree methodTree, String libraryName) {
        this.methodTree = methodTree;
        this.libraryName = libraryName;
        // Finds the class through the owner of the method's symbol. This requires methodTree to be
        // a JCMethodDecl with sym already set.
        this.classDecl = (JCTree.JCClassDecl) Trees.instance(processingEnv)
                .getTree(((JCTree.JCMethodDecl) methodTree).sym.owner.type.tsym);
    }

    protected JCTree.JCBlock generateMethodBody() {
        // Throws written as simple or qualified names, such as java.lang.Exception, are checked here
        // and caught below.
        if (methodTree.getThrows().stream().map(this::toIdent)
                .filter(throwIdent -> throwIdent instanceof JCTree.JCIdent).map(throwIdent -> (JCTree.JCIdent) throwIdent)
                .anyMatch(ident -> ListUtils
                        .indexOf(INVALID_THROW_EXCEPTIONS, ignore -> StringUtils.equals(ignore, ident.type.toString())) >= 0)) {
            // Thrown when any declared type is Throwable, Exception, Error or RuntimeException.
            // For example, throws java.lang.Exception is turned into an Ident by toIdent and
            // matches.
            throw new IllegalArgumentException("Checked exceptions is not supported:" + INVALID_THROW_EXCEPTIONS);
        }
        // 生成执行代码块
        JCTree.JCBlock returnBlock = generateReturnBlock(generateExecutableStatement());
        // 为方法调用添加try-catch
        return surroundWithTryCatch(returnBlock);
    }

    /**
     * Builds the statement foo(a, b), passing each parameter by name in declaration order. The
     * call is unqualified, so it resolves against the same class.
     */
    protected JCTree.JCExpressionStatement generateExecutableStatement() {
        return treeMaker
                .Exec(treeMaker.Apply(com.sun.tools.javac.util.List.nil(), treeMaker.Ident(((JCTree.JCMethodDecl) methodTree).getName()),
                        com.sun.tools.javac.util.List.from(
                                ListUtils.emptyIfNull(((JCTree.JCMethodDecl) methodTree).getParameters()).stream().map(treeMaker::Ident)
                                        .toArray(JCTree.JCExpression[]::new))));
    }

    protected JCTree.JCBlock generateReturnBlock(JCTree.JCExpressionStatement methodInvocation) {
        ListBuffer<JCTree.JCStatement> statements = new ListBuffer<>();
        // A void call has no value to return. It therefore runs as a statement and null is
        // returned afterwards. Otherwise the body is just return foo(a, b).
        if (returnTypeIsVoid(methodTree.getReturnType())) {
            statements.append(methodInvocation);
            // A TypeTag.BOT literal with a null value is javac's null literal.
            statements.append(treeMaker.Return(treeMaker.Literal(TypeTag.BOT, null)));
            return treeMaker.Block(0L, statements.toList());
        }
        statements.append(treeMaker.Return(methodInvocation.getExpression()));
        return treeMaker.Block(0L, statements.toList());
    }

    /**
     * Only primitive void, or an identifier whose attributed type is java.lang.Void, counts. Any
     * other tree shape returns false.
     */
    protected boolean returnTypeIsVoid(Tree returnType) {
        if (returnType instanceof JCTree.JCPrimitiveTypeTree) {
            return ((JCTree.JCPrimitiveTypeTree) returnType).getPrimitiveTypeKind().equals(TypeKind.VOID);
        } else if (returnType instanceof JCTree.JCIdent) {
            return StringUtils.equals(((JCTree.JCIdent) returnType).type.toString(), "java.lang.Void");
        }
        return false;
    }

    protected JCTree.JCBlock surroundWithTryCatch(JCTree.JCBlock returnBlock) {
        // A try with these catches and no finally block, wrapped as the only statement of the new
        // body.
        return treeMaker.Block(0L,
                com.sun.tools.javac.util.List.of(treeMaker.Try(returnBlock, com.sun.tools.javac.util.List.from(generateCatchBlocks()), null)));
    }

    protected List<JCTree.JCCatch> generateCatchBlocks() {
        List<JCTree.JCCatch> result = new ArrayList<>();
        // Same conversion and filtering as the check in generateMethodBody, but this one keeps the
        // allowed types, in declaration order.
        List<JCTree.JCIdent> exceptions = methodTree.getThrows().stream().map(this::toIdent).filter(throwIdent -> throwIdent instanceof JCTree.JCIdent)
                .map(throwIdent -> (JCTree.JCIdent) throwIdent)
                .filter(ident -> ListUtils
                        .indexOf(INVALID_THROW_EXCEPTIONS, ignore -> StringUtils.equals(ignore, ident.type.toString())) < 0)
                .collect(Collectors.toList());
        for (JCTree.JCIdent throwIdent : exceptions) {
            // Creates or reuses the proxy class for this exception, then catches the exception and
            // returns an instance of that proxy.
            result.add(generateCatchBlock(throwIdent, newProxyStructure(naslCollection.getNaslProxyStructureGenerator()
                    .generateProxyStructure(throwIdent, libraryName))));
        }
        return result;
    }

    /**
     * A qualified name such as demo.FooException becomes the identifier FooException bound to the
     * same class; a simple name is kept as it is.
     */
    protected Tree toIdent(Tree thrown) {
        return thrown instanceof JCTree.JCFieldAccess ? treeMaker.Ident(((JCTree.JCFieldAccess) thrown).sym) : thrown;
    }

    protected JCTree.JCExpression newProxyStructure(String fullPathClassName) {
        // Recorded for appendUnionMethod to return. Because it is a set, a repeated name is kept
        // once.
        cachedProxyStructure.add(fullPathClassName);
        // Builds the two arguments e.getMessage() and e.getClass().getName(), in the order the
        // proxy's two-arg constructor expects.
        com.sun.tools.javac.util.List<JCTree.JCExpression> args = com.sun.tools.javac.util.List.of(treeMaker
                        .Apply(com.sun.tools.javac.util.List.nil(), getFieldAccess("e.getMessage"),
                                com.sun.tools.javac.util.List.nil()),
                treeMaker.Apply(com.sun.tools.javac.util.List.nil(), treeMaker
                        .Select(treeMaker
                                .Apply(com.sun.tools.javac.util.List.nil(), getFieldAccess("e.getClass"), com.sun.tools.javac.util.List.nil()),
                                names.fromString("getName")), com.sun.tools.javac.util.List.nil()));
        // The class reference is the Select chain built from the qualified name.
        return treeMaker.NewClass(null, com.sun.tools.javac.util.List.nil(), getFieldAccess(fullPathClassName), args, null);
    }

    protected JCTree.JCCatch generateCatchBlock(JCTree.JCExpression varType, JCTree.JCExpression returnExpression) {
        JCTree.JCVariableDecl exceptionVariable =
                treeMaker.VarDef(treeMaker.Modifiers(Flags.PARAMETER), names.fromString("e"), varType, null);
        return treeMaker.Catch(exceptionVariable,
                treeMaker.Block(0L, com.sun.tools.javac.util.List.of(treeMaker.Return(returnExpression))));
    }

    protected JCTree.JCFieldAccess getFieldAccess(String fullPathClassName) {
        // Example: a.b.C gives Select(Select(Ident a, b), C), and e.getMessage gives Select(Ident
        // e, getMessage), which Apply turns into a call.
        String[] fieldSplit = StringUtils.split(fullPathClassName, '.');
        if (ArrayUtils.isEmpty(fieldSplit)) {
            throw new IllegalArgumentException("Can not find field by full path class name " + fullPathClassName);
        }
        JCTree.JCFieldAccess field = null;
        // Each pass adds the next segment onto the chain. The first pass starts the chain from an
        // Ident of the first segment.
        for (int i = 0; i < fieldSplit.length - 1; i++) {
            if (Objects.isNull(field)) {
                field = treeMaker.Select(treeMaker.Ident(names.fromString(fieldSplit[i])), names.fromString(fieldSplit[i + 1]));
            } else {
                field = treeMaker.Select(field, names.fromString(fieldSplit[i + 1]));
            }
        }
        return field;
    }
}
