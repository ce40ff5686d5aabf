/*
 * Builds a connector from a raw settings map and the manager it reports changes to.
 */
package com.netease.cloud.codewave.config.connector;

import com.netease.cloud.codewave.config.manager.ConfigManager;

import java.util.Map;

public interface ConfigConnectionInitializer {

    AbstractConfigConnector initialize(Map<String, Object> config, ConfigManager configManager);
}
