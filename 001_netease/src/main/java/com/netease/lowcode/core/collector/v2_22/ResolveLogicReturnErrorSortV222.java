/*
 * Before the collected data is written, moves the error type to the front of each union-typed
 * return annotation found in the collected logics. The type-argument lists are reordered in place.
 */
package com.netease.lowcode.core.collector.v2_22;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_21.ResolveLogicReturnErrorSort;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import com.netease.lowcode.core.nasl.v2_22.logic.LogicV222;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

import java.util.Map;
import java.util.Set;

@SupportedVersionRange("[2.22, *)")
public class ResolveLogicReturnErrorSortV222 extends ResolveLogicReturnErrorSort {
    @Override
    public void beforeWritten(Map<String, Object> collected) {
        if (!collected.containsKey("logics")) {
            return;
        }
        // The unchecked cast assumes "logics" holds LogicV222 elements; if the key is missing the
        // method returns earlier.
        final Set<LogicV222> logics = (Set<LogicV222>)collected.get("logics");
        logics.stream()
            // 过滤出逻辑中定义的 Return 元素
            .filter(logic -> CollectionUtils.isNotEmpty(logic.getReturns()))
            .flatMap(logic -> logic.getReturns().stream())
            // 过滤出类型注解为联合类型的 Return 元素
            .filter(r -> TypeAnnotation.isUnionType(r.getTypeAnnotation()))
            .map(r -> r.getTypeAnnotation().getTypeArguments())
            .forEach(arguments -> {
                // Only the first error-type argument is moved; a list with no error type is left
                // untouched.
                final int index = ListUtils.indexOf(arguments, TypeAnnotation::isErrorType);
                if (index < 0) {
                    return;
                }
                final TypeAnnotation annotation = arguments.get(index);
                arguments.remove(index);
                // set(0, annotation) returns the element it replaces, and that element is
                // appended. For [A, E, B], removing index 1 gives [A, B], set gives [E, B], and
                // appending A gives [E, B, A]. The list must be mutable.
                arguments.add(arguments.set(0, annotation));
            });
    }
}
