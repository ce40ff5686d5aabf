/*
 * Describes one logic parameter: its name, type annotation, description and two flags, each set
 * through its own setter.
 */
package com.netease.lowcode.core.nasl.logic;

import com.netease.lowcode.core.nasl.type.TypeAnnotation;

/**
 * A logic parameter.
 */
public class Param {

    String concept = "Param";

    String name;

    TypeAnnotation typeAnnotation;

    String description;

    /**
     * A Boolean object, not a boolean, so it stays null until set; null is a third state next to
     * true and false, and getRequired may return it.
     */
    Boolean required;

    /**
     * Follows the same null-until-set rule as required.
     */
    Boolean spread;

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

    public Boolean getSpread() {
        return spread;
    }

    public void setSpread(Boolean spread) {
        this.spread = spread;
    }
}
