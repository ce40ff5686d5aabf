/*
 * Two environment constants, each carrying a lowercase string returned by getEnv.
 */
package com.netease.lowcode.core;

public enum EnvironmentType {

    DEV("dev"),
    ONLINE("online");

    private final String env;

    EnvironmentType(String env) {
        this.env = env;
    }

    public String getEnv() {
        return env;
    }
}
