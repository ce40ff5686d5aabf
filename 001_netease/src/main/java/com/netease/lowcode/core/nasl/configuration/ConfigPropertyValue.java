/*
 * Pairs an environment name with the property's value there; both start null and are set through
 * setters, while concept starts as "ConfigPropertyValue" and has no setter.
 */
package com.netease.lowcode.core.nasl.configuration;

/**
 * The value of a configuration property in one environment.
 */
public class ConfigPropertyValue {

    String concept = "ConfigPropertyValue";

    String env;

    String value;

    public String getConcept() {
        return concept;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
