/*
 * Describes one structure property with name, type annotation, description and a default value.
 * Unlike StructureProperty it has no required flag, and the default is a DefaultValue object
 * rather than a plain string.
 */
package com.netease.lowcode.core.nasl.v3_12;

import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import com.netease.lowcode.core.nasl.v3_8.expression.DefaultValue;

/**
 * A structure property from 3.12 on, with the field's default value.
 */
public class StructurePropertyV312 {

    /**
     * Same concept value as StructureProperty, so the two forms share it.
     */
    String concept = "StructureProperty";

    String name;

    TypeAnnotation typeAnnotation;

    String description;

    /**
     * Stays null until setDefaultValue is called.
     */
    DefaultValue defaultValue;

    public String getConcept() {
        return concept;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TypeAnnotation getTypeAnnotation() {
        return typeAnnotation;
    }

    public void setTypeAnnotation(TypeAnnotation typeAnnotation) {
        this.typeAnnotation = typeAnnotation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DefaultValue getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(DefaultValue defaultValue) {
        this.defaultValue = defaultValue;
    }
}
