/*
 * Describes one connection to set up: its name, the fully qualified class of its initializer, the
 * bean name it is stored under, and the raw settings handed to that initializer.
 */
package com.netease.cloud.codewave.config.domain;

import java.util.Map;

public class ConnectionConfig {

    private String connectionName;

    /**
     * The manager loads this class by reflection and uses it only if it implements
     * ConfigConnectionInitializer.
     */
    private String connectionInitializer;

    /**
     * Key under which the manager's getConfigConnections map keeps the built connector, separate
     * from the connection name.
     */
    private String beanName;

    private Map<String, Object> config;

    public ConnectionConfig(String connectionName, String connectionInitializer, String beanName, Map<String, Object> config) {
        this.connectionName = connectionName;
        this.connectionInitializer = connectionInitializer;
        this.beanName = beanName;
        this.config = config;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getConnectionInitializer() {
        return connectionInitializer;
    }

    public void setConnectionInitializer(String connectionInitializer) {
        this.connectionInitializer = connectionInitializer;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }
}
