/*
 * Describes a callable logic with its name, description, parameter and return lists, and the
 * package and class that hold it. The two lists start empty and are filled through their getters;
 * package and class are set together by addPackage.
 */
package com.netease.lowcode.core.nasl.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * A logic: a public static method offered to the low-code app, with the package and class that
 * declare it.
 */
public class Logic {

    String concept = "Logic";

    String name;

    String description;

    List<Param> params = new ArrayList<>();

    List<Return> returns = new ArrayList<>();

    String packageName;

    String className;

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

    public List<Param> getParams() {
        return params;
    }

    public List<Return> getReturns() {
        return returns;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Sets both names in one call; there are no single setters, so both stay null until this runs.
     */
    public void addPackage(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }
}
