/*
 * Moves the first error-type member of each union-typed logic return to the front of its type
 * arguments, editing those lists in place.
 */
package com.netease.lowcode.core.collector.v2_21;

import com.netease.lowcode.core.NaslBeforeWritten;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.nasl.logic.Logic;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

import java.util.Map;
import java.util.Set;

/**
 * 将异常类型调整为返回值类型中的第一个
 */
@SupportedVersionRange("[2.21, 2.21]")
public class ResolveLogicReturnErrorSort implements NaslBeforeWritten {
    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeWritten(Map<String, Object> collected) {
        if (collected.containsKey("logics")) {
            Set<Logic> logics = (Set<Logic>) collected.get("logics");
            logics.stream()
                    .filter(logic -> CollectionUtils.isNotEmpty(logic.getReturns()))
                    .flatMap(logic -> logic.getReturns().stream())
                    .filter(r -> TypeAnnotation.isUnionType(r.getTypeAnnotation()))
                    .map(r-> r.getTypeAnnotation().getTypeArguments())
                    .forEach(arguments->{

                        // Finds only the first error-type argument; a negative index means the
                        // union holds none, and the list is left as it is.
                        int index = ListUtils.indexOf(arguments, TypeAnnotation::isErrorType);
                        if(index<0){
                            return;
                        }
                        TypeAnnotation annotation = arguments.get(index);
                        arguments.remove(index);
                        // set puts the error at index 0 and returns the old first member, which is
                        // then appended: [A, B, Err, C] becomes [A, B, C], then [Err, B, C, A].
                        arguments.add(arguments.set(0,annotation));
                    });
        }

    }

}
