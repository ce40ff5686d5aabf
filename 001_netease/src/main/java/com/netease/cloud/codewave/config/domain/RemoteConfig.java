/*
 * Lists the config keys to read through one named connection; the manager looks up the connector
 * by connectionName and registers each key.
 */
package com.netease.cloud.codewave.config.domain;

import java.util.ArrayList;
import java.util.List;

public class RemoteConfig {

    private String connectionName;

    private List<String> remoteKeys = new ArrayList<String>();

    public RemoteConfig(String connectionName, List<String> remoteKeys) {
        this.connectionName = connectionName;
        // Replaces the initial empty list, so a null argument leaves remoteKeys null.
        this.remoteKeys = remoteKeys;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public List<String> getRemoteKeys() {
        return remoteKeys;
    }

    public void setRemoteKeys(List<String> remoteKeys) {
        this.remoteKeys = remoteKeys;
    }
}
