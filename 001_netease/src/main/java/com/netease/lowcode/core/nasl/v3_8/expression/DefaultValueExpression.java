/*
 * Holds a literal value as a string together with its type annotation. Unlike the other model
 * classes, concept has no starting value and does have a setter, so it is null until set.
 */
package com.netease.lowcode.core.nasl.v3_8.expression;

import com.netease.lowcode.core.nasl.type.TypeAnnotation;

/**
 * The literal of a default value, with its type.
 */
public class DefaultValueExpression {

    String concept;

    String value;

    TypeAnnotation typeAnnotation;

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TypeAnnotation getTypeAnnotation() {
        return typeAnnotation;
    }

    public void setTypeAnnotation(TypeAnnotation typeAnnotation) {
        this.typeAnnotation = typeAnnotation;
    }
}
