/*
 * Describes one annotation property: name, title, type annotation, a setter of type T and a
 * default value, each with its own getter and setter. The type parameter keeps the setter's exact
 * subtype for code that builds the property, while Annotation stores them as
 * AnnotationProperty<Setter>.
 */
package com.netease.lowcode.core.nasl.v3_8.annotation;

import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import com.netease.lowcode.core.nasl.v3_8.expression.DefaultValue;

/**
 * A property of an annotation, with the setter the IDE shows for it.
 */
public class AnnotationProperty<T extends Setter> {

    String concept = "AnnotationProperty";

    String name;

    String title;

    TypeAnnotation typeAnnotation;

    /**
     * Declared as T, so getSetter returns the subtype without a cast.
     */
    T setter;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TypeAnnotation getTypeAnnotation() {
        return typeAnnotation;
    }

    public void setTypeAnnotation(TypeAnnotation typeAnnotation) {
        this.typeAnnotation = typeAnnotation;
    }

    public T getSetter() {
        return setter;
    }

    public void setSetter(T setter) {
        this.setter = setter;
    }

    public DefaultValue getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(DefaultValue defaultValue) {
        this.defaultValue = defaultValue;
    }
}
