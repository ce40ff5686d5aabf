package com.netease.cloud.codewave.config.manager;

import com.netease.cloud.codewave.config.domain.CodeWaveConfig;

import java.util.List;
import java.util.Map;

/**
 * getConfig returns the registered remote entry for a key, or a local one. getValueForKeyPath
 * walks nested maps by dotted path.
 */
public interface ConfigManager {

    /**
     * get config value
     * @param config CodeWaveConfig
     * @return CodeWaveConfig
     */
    CodeWaveConfig getConfig(CodeWaveConfig config);

    /**
     * refresh configs
     * @param configs need refresh configs
     */
    void refreshConfigs(List<CodeWaveConfig> configs);

    /**
     * get value from map by path, like a.b, c.d
     * @param config get value from this
     * @param keyPath path key
     * @return value
     */
    Object getValueForKeyPath(Map<String, Object> config, String keyPath);

}
