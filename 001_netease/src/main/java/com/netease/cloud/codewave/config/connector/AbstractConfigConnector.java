/*
 * Base for sources that read config values by key: subclasses supply getConfigByKey,
 * getRemoteConfig wraps the raw value in a CodeWaveConfig tied to this connector, and
 * refreshFromRemote passes pushed changes to the manager set through setConfigManager.
 */
package com.netease.cloud.codewave.config.connector;

import com.netease.cloud.codewave.config.domain.CodeWaveConfig;
import com.netease.cloud.codewave.config.manager.ConfigManager;

import java.util.List;

public abstract class AbstractConfigConnector {

    private ConfigManager configManager;

    private String connectionName;

    public final CodeWaveConfig getRemoteConfig(String key) {
        return new CodeWaveConfig(key, getConfigByKey(key), this);
    }

    public final void refreshFromRemote(List<CodeWaveConfig> remoteConfigs){
        // setConfigManager must have run first; the manager drops any incoming entry whose key it
        // never registered.
        configManager.refreshConfigs(remoteConfigs);
    }

    public abstract String getConfigByKey(String key);

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }
}
