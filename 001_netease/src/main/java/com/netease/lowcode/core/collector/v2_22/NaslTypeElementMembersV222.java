/*
 * Maps Java wrapper, text, number and date/time class names to the NASL primitive type annotations
 * used for this version range, replacing the table built by the parent class. Each entry is a
 * supplier, so every lookup builds a new annotation.
 */
package com.netease.lowcode.core.collector.v2_22;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_19.NaslTypeElementMembersV219;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

@SupportedVersionRange("[2.22, 3.1)")
public class NaslTypeElementMembersV222 extends NaslTypeElementMembersV219 {
    public NaslTypeElementMembersV222(NaslCollection naslCollection, NaslEnvironment naslEnvironment) {
        super(naslCollection, naslEnvironment);
    }

    @Override
    protected Map<String, Supplier<TypeAnnotation>> constructPrimitiveTypeAnnotationWrappers() {
        // Keys are fully qualified names from getName(), such as "java.lang.Integer", so callers
        // must look up by that form and not by the simple name.
        final Map<String, Supplier<TypeAnnotation>> primitiveWrappers = new HashMap<>();
        primitiveWrappers.put(Boolean.class.getName(), () -> TypeAnnotation.constructPrimitiveType("Boolean"));
        // Integer and Long both map to "Long", so a Java int-sized wrapper is reported with the
        // wider NASL type.
        primitiveWrappers.put(Integer.class.getName(), () -> TypeAnnotation.constructPrimitiveType("Long"));
        primitiveWrappers.put(Long.class.getName(), () -> TypeAnnotation.constructPrimitiveType("Long"));
        // Double and BigDecimal both map to "Decimal", so the two Java number types collapse to
        // one NASL type.
        primitiveWrappers.put(Double.class.getName(), () -> TypeAnnotation.constructPrimitiveType("Decimal"));
        primitiveWrappers.put(String.class.getName(), () -> TypeAnnotation.constructPrimitiveType("String"));
        primitiveWrappers.put(LocalTime.class.getName(), () -> TypeAnnotation.constructPrimitiveType("Time"));
        primitiveWrappers.put(LocalDate.class.getName(), () -> TypeAnnotation.constructPrimitiveType("Date"));
        primitiveWrappers.put(ZonedDateTime.class.getName(), () -> TypeAnnotation.constructPrimitiveType("DateTime"));
        primitiveWrappers.put(BigDecimal.class.getName(), () -> TypeAnnotation.constructPrimitiveType("Decimal"));
        return primitiveWrappers;
    }
}
