/*
 * Describes a structure by name and description, like StructureV222, but its property list holds
 * StructurePropertyV312 items with default values instead of StructureProperty.
 */
package com.netease.lowcode.core.nasl.v3_12;

import java.util.ArrayList;
import java.util.List;

/**
 * A structure from 3.12 on, whose properties carry default values.
 */
public class StructureV312 {

    String concept = "Structure";

    String name;

    String description;

    /**
     * Starts empty rather than null; getProperties returns this list for callers to fill.
     */
    List<StructurePropertyV312> properties = new ArrayList<>();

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

    public List<StructurePropertyV312> getProperties() {
        return properties;
    }
}
