package com.netease.lowcode.core.nasl.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's configuration properties, by group name in the order first added.
 */
public class Configuration {

    String concept = "Configuration";

    Map<String, List<ConfigProperty>> groups = new LinkedHashMap<>();

    public String getConcept() {
        return concept;
    }

    public Map<String, List<ConfigProperty>> getGroups() {
        return groups;
    }

    public void addProperty(String group, ConfigProperty property) {
        groups.computeIfAbsent(group, k -> new ArrayList<>()).add(property);
    }

    /**
     * Never null: a group without properties gives an empty list.
     */
    public List<ConfigProperty> properties(String group) {
        return groups.getOrDefault(group, new ArrayList<>());
    }
}
