/*
 * Sets up the default-value conversion for structure fields in version 3.12 onward, supporting
 * only Boolean and String. Each entry pairs a predicate on a fully qualified type name with a
 * function that turns the initializer value into a DefaultValue literal.
 */
package com.netease.lowcode.core.collector.v3_12;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v3_8.NaslTypeElementMembersV38;
import com.netease.lowcode.core.nasl.v3_8.expression.DefaultValue;
import com.netease.lowcode.core.util.Predicate;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

@SupportedVersionRange("[3.12, *)")
public class NaslTypeElementMembersV312 extends NaslTypeElementMembersV38 {

    public NaslTypeElementMembersV312(NaslCollection naslCollection, NaslEnvironment naslEnvironment) {
        super(naslCollection, naslEnvironment);
    }

    @Override
    protected Map<Predicate<String>, Function<Object, DefaultValue>> constructPrimitiveDefaultValueWrappers() {
        // A HashMap has no iteration order. The two predicates match different type names, so
        // order does not matter.
        Map<Predicate<String>, Function<Object, DefaultValue>> primitiveWrappers = new HashMap<>();
        primitiveWrappers.put(type -> StringUtils.equals(type, Boolean.class.getName()),
                v -> DefaultValue.booleanLiteral(Boolean.parseBoolean(v.toString())));
        primitiveWrappers.put(type -> StringUtils.equals(type, String.class.getName()),
                v -> DefaultValue.stringLiteral(StringUtils.unwrap(v.toString(), "\"")));
        return primitiveWrappers;
    }

}
