/*
 * Collects logics under version 3.1 rules. It stores Java declarations in the shared
 * LanguageSpecificSettingsV31 under "compilerInfoMap", and it rejects generic type parameters in
 * both parameters and return types. It also offers a public path that reads method parameters
 * without validation, which the connector collector uses for creator properties and trigger
 * parameters.
 */
package com.netease.lowcode.core.collector.v3_1;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_22.NaslLogicCollectorV222;
import com.netease.lowcode.core.nasl.logic.Param;
import com.netease.lowcode.core.nasl.logic.Return;
import com.netease.lowcode.core.nasl.v2_22.JavaDeclarationV222;
import com.netease.lowcode.core.nasl.v3_1.LanguageSpecificSettingsV31;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.VariableTree;
import com.sun.tools.javac.tree.JCTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Element;

@SupportedVersionRange("[3.1, 3.3)")
public class NaslLogicCollectorV31 extends NaslLogicCollectorV222 {

    @Override
    protected void putJavaDeclaration(Map<String, Object> collected, JavaDeclarationV222 javaDeclaration) {
        // computeIfAbsent means an existing settings object, such as one created by the connector
        // collector, is extended rather than replaced.
        LanguageSpecificSettingsV31 settings = (LanguageSpecificSettingsV31) collected.computeIfAbsent("compilerInfoMap", k -> new LanguageSpecificSettingsV31());
        settings.addJavaDeclaration(javaDeclaration);
        collected.put("compilerInfoMap", settings);
    }


    // 允许param为spread param，依据nasl 3.1 规则扫描。用于扫描connector相关。
    public List<Param> resolveParamsIgnoreParamVerify(Element element, MethodTree methodTree) {
        // Builds one Param per declared parameter, in order. validateParam is never called, so
        // array or generic types are kept as they are.
        List<Param> result = new ArrayList<>();
        for (VariableTree parameter : methodTree.getParameters()) {
            result.add(this.resolveParamIgnoreParamVerify(element, parameter));
        }
        return result;
    }

    public Param resolveParamIgnoreParamVerify(Element element, VariableTree parameter) {
        Param param = new Param();
        param.setName(parameter.getName().toString());
        // The description comes from the method's comment for this parameter name, and required is
        // read from the parameter's symbol through the javac JCVariableDecl cast.
        param.setTypeAnnotation(this.naslTypeElementMembers.getRequiredTypeAnnotation(roundEnv, parameter.getType(), libraryName));
        param.setDescription(naslEnvironment.getMethodParameterComment(element, parameter.getName().toString()));
        param.setRequired(this.naslTypeElementMembers.isNASLRequired(((JCTree.JCVariableDecl) parameter).sym));
        return param;
    }

    @Override
    protected void validateParam(Param param) {
        super.validateParam(param);
        // Any type annotation containing a typeParam kind throws and asks for nasl.ide.version
        // 3.8; validateReturn applies the same check to each return.
        naslTypeElementMembers.checkIfContainsTypeKind(param.getTypeAnnotation(),
                "typeParam", "Generic parameters are not supported, please upgrade nasl.ide.version to 3.8.");
    }

    @Override
    protected void validateReturn(List<Return> returns) {
        super.validateReturn(returns);
        returns.forEach(r -> naslTypeElementMembers.checkIfContainsTypeKind(r.getTypeAnnotation(),
                "typeParam", "Generic parameters are not supported, please upgrade nasl.ide.version to 3.8."));
    }
}
