/*
 * Changes how the union enhancer instantiates a proxy structure in version 3.12 onward. It records
 * the class name in cachedProxyStructure and builds a javac tree for new
 * ClassName(e.getMessage()).
 */
package com.netease.lowcode.core.collector.v3_12;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_21.NaslUnionEnhance;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.util.List;

import javax.annotation.processing.ProcessingEnvironment;

@SupportedVersionRange("[3.12, *)")
public class NaslUnionEnhanceV312 extends NaslUnionEnhance {

    public NaslUnionEnhanceV312(ProcessingEnvironment processingEnv, NaslCollection naslCollection) {
        super(processingEnv, naslCollection);
    }

    @Override
    protected JCTree.JCExpression newProxyStructure(String fullPathClassName) {
        cachedProxyStructure.add(fullPathClassName);
        // Calls e.getMessage() with no type or value arguments. The generated code therefore needs
        // a variable named e in scope.
        List<JCTree.JCExpression> args = List.of(treeMaker.Apply(List.nil(), getFieldAccess("e.getMessage"), List.nil()));
        // No enclosing instance, type arguments or anonymous body. The single String argument fits
        // the message constructor that NaslProxyStructureGeneratorV312 writes.
        return treeMaker.NewClass(null, List.nil(), getFieldAccess(fullPathClassName), args, null);
    }
}
