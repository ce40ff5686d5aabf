/*
 * Describes one named configuration property; its per-environment values live in a list that
 * callers fill through getValues, since that list has no setter.
 */
package com.netease.lowcode.core.nasl.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * A configuration property with one value per environment.
 */
public class ConfigProperty {

    String concept = "ConfigProperty";

    String name;

    String description;

    /**
     * Starts empty rather than null, and getValues returns this same list, not a copy.
     */
    List<ConfigPropertyValue> values = new ArrayList<>();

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

    public List<ConfigPropertyValue> getValues() {
        return values;
    }
}
