/*
 * Describes a structure like Structure but with no package field or addPackage method; name and
 * description have setters, and the property list starts empty and is filled through
 * getProperties.
 */
package com.netease.lowcode.core.nasl.v2_22.structure;

import com.netease.lowcode.core.nasl.structure.StructureProperty;
import java.util.ArrayList;
import java.util.List;

/**
 * A structure from 2.22 on; its package goes into the Java declaration instead.
 */
public class StructureV222 {

    /**
     * Same concept value as Structure.
     */
    String concept = "Structure";

    String name;

    String description;

    /**
     * Holds StructureProperty items, the form that still has a required flag.
     */
    List<StructureProperty> properties = new ArrayList<>();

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

    public List<StructureProperty> getProperties() {
        return properties;
    }
}
