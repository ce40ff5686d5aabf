/*
 * Describes one return value of a logic by its type annotation and description; unlike Param it
 * has no name, and its concept starts as "Return" with no setter.
 */
package com.netease.lowcode.core.nasl.logic;

import com.netease.lowcode.core.nasl.type.TypeAnnotation;

/**
 * A logic's return value.
 */
public class Return {

    String concept = "Return";

    TypeAnnotation typeAnnotation;

    String description;

    public String getConcept() {
        return concept;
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
}
