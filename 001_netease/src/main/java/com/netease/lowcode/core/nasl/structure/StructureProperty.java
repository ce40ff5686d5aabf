/*
 * Describes one structure property by name, type annotation, description and whether it is
 * required, each set through its own setter.
 */
package com.netease.lowcode.core.nasl.structure;

import com.netease.lowcode.core.nasl.type.TypeAnnotation;

/**
 * A public field of a structure.
 */
public class StructureProperty {

    String concept = "StructureProperty";

    String name;

    TypeAnnotation typeAnnotation;

    String description;

    /**
     * A Boolean object, so null means the flag was never set and is distinct from false;
     * getRequired can return that null.
     */
    Boolean required;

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

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }
}
