/*
 * Describes a structure by name, description, a property list and its package. The property list
 * starts empty and grows through getProperties; the package is set through addPackage and stays
 * null until then.
 */
package com.netease.lowcode.core.nasl.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * A structure: a public class whose public fields are its properties, with the package that
 * declares it.
 */
public class Structure {

    String concept = "Structure";

    String name;

    String description;

    List<StructureProperty> properties = new ArrayList<>();

    String packageName;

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

    public String getPackageName() {
        return packageName;
    }

    /**
     * Takes only the package, unlike Logic.addPackage, which also takes a class name.
     */
    public void addPackage(String packageName) {
        this.packageName = packageName;
    }
}
