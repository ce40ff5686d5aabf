/*
 * Describes an annotation by name, description, the targets it applies to and its properties.
 * Unlike the other model classes its two lists start null and are set whole through setters rather
 * than filled through getters.
 */
package com.netease.lowcode.core.nasl.v3_8.annotation;

import java.util.List;

/**
 * An annotation the library offers, with what it applies to and its properties.
 */
public class Annotation {

    String concept = "Annotation";

    String name;

    String description;

    List<String> applyTo;

    /**
     * Typed with the base Setter, so each property in the list may hold any Setter subtype.
     */
    List<AnnotationProperty<Setter>> properties;

    public String getConcept() {
        return concept;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getApplyTo() {
        return applyTo;
    }

    public void setApplyTo(List<String> applyTo) {
        this.applyTo = applyTo;
    }

    public List<AnnotationProperty<Setter>> getProperties() {
        return properties;
    }

    public void setProperties(List<AnnotationProperty<Setter>> properties) {
        this.properties = properties;
    }
}
