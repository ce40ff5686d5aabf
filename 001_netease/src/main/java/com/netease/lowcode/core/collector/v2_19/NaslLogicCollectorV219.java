/*
 * Enforces two version-range checks through the shared naslTypeElementMembers helper: a logic's
 * return type may not contain a function type, and each parameter's type annotation is passed to
 * checkIfNestedFunction with a fixed message.
 */
package com.netease.lowcode.core.collector.v2_19;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.NaslLogicCollector;
import com.netease.lowcode.core.nasl.logic.Param;
import com.netease.lowcode.core.nasl.logic.Return;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

import java.util.List;

@SupportedVersionRange("[2.19, 2.21)")
public class NaslLogicCollectorV219 extends NaslLogicCollector {

    @Override
    protected void validateReturn(List<Return> returns) {
        // A null or empty return list has nothing to check. Otherwise only the first Return is
        // inspected.
        if (CollectionUtils.isEmpty(returns)) {
            return;
        }
        naslTypeElementMembers
                .checkIfContainsTypeKind(IterableUtils.first(returns).getTypeAnnotation(), "function",
                        "The return type defined as function is not supported.");
    }

    @Override
    protected void validateParam(Param param) {
        naslTypeElementMembers
                .checkIfNestedFunction(param.getTypeAnnotation(),
                        "Nested function type is not supported.");
    }
}
