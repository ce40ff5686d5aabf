/*
 * Resolves types under version 3.1 rules: a bare type-variable reference becomes a type-param
 * annotation, and every other tree goes to the inherited resolution.
 */
package com.netease.lowcode.core.collector.v3_1;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_22.NaslTypeElementMembersV222;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import com.sun.source.tree.Tree;
import com.sun.tools.javac.tree.JCTree;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.type.TypeKind;

@SupportedVersionRange("[3.1, 3.8)")
public class NaslTypeElementMembersV31 extends NaslTypeElementMembersV222 {

    public NaslTypeElementMembersV31(NaslCollection naslCollection, NaslEnvironment naslEnvironment) {
        super(naslCollection, naslEnvironment);
    }

    @Override
    public TypeAnnotation getTypeAnnotation(RoundEnvironment roundEnv, Tree variable, String libraryName) {
        // Only an identifier whose attributed type is a type variable qualifies. A parameter typed
        // T gives constructTypeParam("T"), while List<T> is not an identifier and goes to the base
        // class.
        if (variable instanceof JCTree.JCIdent && ((JCTree.JCIdent) variable).type.getKind() == TypeKind.TYPEVAR) {
            JCTree.JCIdent identifier = (JCTree.JCIdent) variable;
            return TypeAnnotation.constructTypeParam(identifier.sym.toString());
        }
        return super.getTypeAnnotation(roundEnv, variable, libraryName);
    }
}
