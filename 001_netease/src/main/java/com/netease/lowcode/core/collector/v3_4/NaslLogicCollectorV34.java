/*
 * Builds Param objects for logic-method parameters in versions 3.4 up to but not including 3.8.
 * Each Param takes the parameter name, its required type annotation from the library's type
 * members and its description from the method's parameter comment. resolveParam validates both
 * name and Param; the other variant skips every check and reads comments from a caller-given
 * element.
 */
package com.netease.lowcode.core.collector.v3_4;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v3_3.NaslLogicCollectorV33;
import com.netease.lowcode.core.nasl.logic.Param;
import com.sun.source.tree.VariableTree;

import javax.lang.model.element.Element;

@SupportedVersionRange("[3.4, 3.8)")
public class NaslLogicCollectorV34 extends NaslLogicCollectorV33 {

    @Override
    protected Param resolveParam(VariableTree parameter) {
        Param param = new Param();
        // The name goes through validateNameIsIllegal before use, and the whole Param through
        // validateParam once all fields are set.
        param.setName(naslEnvironment.validateNameIsIllegal(parameter.getName().toString()));
        param.setTypeAnnotation(naslTypeElementMembers.getRequiredTypeAnnotation(roundEnv,
            parameter.getType(), libraryName));
        param.setDescription(
            naslEnvironment.getMethodParameterComment(element, parameter.getName().toString()));
        validateParam(param);
        return param;
    }

    @Override
    public Param resolveParamIgnoreParamVerify(Element element, VariableTree parameter) {
        Param param = new Param();
        param.setName(parameter.getName().toString());
        param.setTypeAnnotation(naslTypeElementMembers.getRequiredTypeAnnotation(roundEnv,
            parameter.getType(), libraryName));
        param.setDescription(
            naslEnvironment.getMethodParameterComment(element, parameter.getName().toString()));
        return param;
    }
}
