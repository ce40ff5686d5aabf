/*
 * Holds the library's name, title, version, description and one Maven dependency as plain fields
 * with getters and setters. The dependency is not set field by field: setExternalDependencyMap
 * builds the whole nested map from three coordinates, and the getter returns that map as stored,
 * or null before any call.
 */
package com.netease.lowcode.core.nasl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's own description, read from its pom. Every field is copied into the metadata, so
 * the class holds no static fields.
 */
public class MetaInfo {

    String name;

    String title;

    String version;

    String description;

    /**
     * E.g. {"maven": [{"groupId": "g", "artifactId": "a", "version": "1.0.0"}]}.
     */
    Map<String, List<Map<String, String>>> externalDependencyMap;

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

    public Map<String, List<Map<String, String>>> getExternalDependencyMap() {
        return externalDependencyMap;
    }

    /**
     * Each call builds a fresh map and list, so a second call replaces the earlier dependency
     * instead of adding to it; LinkedHashMap keeps groupId, artifactId and version in that order.
     */
    public void setExternalDependencyMap(String groupId, String artifactId, String version) {
        Map<String, String> dependency = new LinkedHashMap<>();
        dependency.put("groupId", groupId);
        dependency.put("artifactId", artifactId);
        dependency.put("version", version);
        List<Map<String, String>> maven = new ArrayList<>();
        maven.add(dependency);
        this.externalDependencyMap = new LinkedHashMap<>();
        this.externalDependencyMap.put("maven", maven);
    }
}
