/*
 * Holds the library's name, title, version and description, plus a list of short logic entries.
 * Each entry is a SummaryLogic made once by its constructor with just a name and description.
 */
package com.netease.lowcode.core.nasl.v3_4;

import java.util.ArrayList;
import java.util.List;

/**
 * A short account of the library: its description and the name and description of each logic.
 */
public class SummaryV34 {

    String name;

    String title;

    String version;

    String description;

    /**
     * Starts empty; it is either filled through getLogics or replaced whole by setLogics.
     */
    List<SummaryLogic> logics = new ArrayList<>();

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<SummaryLogic> getLogics() {
        return logics;
    }

    /**
     * Replaces the list itself, so the object then shares the caller's list; passing null makes
     * getLogics return null.
     */
    public void setLogics(List<SummaryLogic> logics) {
        this.logics = logics;
    }

    /**
     * Has no setters, so name and description are fixed by the constructor.
     */
    public static class SummaryLogic {

        String name;

        String description;

        public SummaryLogic(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
