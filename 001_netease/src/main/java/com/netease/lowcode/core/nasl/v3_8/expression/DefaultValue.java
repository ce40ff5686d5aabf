/*
 * Builds DefaultValue wrappers around a literal expression; each factory sets the expression's
 * concept, its value as text and a primitive type annotation together. The wrapper's own concept
 * starts as "DefaultValue".
 */
package com.netease.lowcode.core.nasl.v3_8.expression;

import com.netease.lowcode.core.nasl.type.TypeAnnotation;

public class DefaultValue {

    public static final String BOOLEAN_LITERAL = "BooleanLiteral";
    public static final String STRING_LITERAL = "StringLiteral";
    String concept = "DefaultValue";
    DefaultValueExpression expression;

    public static DefaultValue booleanLiteral(Boolean value) {
        DefaultValue defaultValue = new DefaultValue();

        DefaultValueExpression expression = new DefaultValueExpression();
        expression.setConcept(BOOLEAN_LITERAL);
        // The boolean is stored as its text, "true" or "false"; a null argument fails here with a
        // NullPointerException.
        expression.setValue(value.toString());
        expression.setTypeAnnotation(TypeAnnotation.constructPrimitiveType("Boolean"));

        defaultValue.setExpression(expression);
        return defaultValue;
    }

    public static DefaultValue stringLiteral(String value) {
        DefaultValue defaultValue = new DefaultValue();

        DefaultValueExpression expression = new DefaultValueExpression();
        expression.setConcept(STRING_LITERAL);
        // Unlike booleanLiteral, a null string is stored as is, without failing.
        expression.setValue(value);
        expression.setTypeAnnotation(TypeAnnotation.constructPrimitiveType("String"));

        defaultValue.setExpression(expression);
        return defaultValue;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public DefaultValueExpression getExpression() {
        return expression;
    }

    public void setExpression(DefaultValueExpression expression) {
        this.expression = expression;
    }
}
