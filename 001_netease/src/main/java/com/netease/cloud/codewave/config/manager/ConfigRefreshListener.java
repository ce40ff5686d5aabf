package com.netease.cloud.codewave.config.manager;

import com.netease.cloud.codewave.config.domain.CodeWaveConfig;

import java.util.List;

/**
 * Built by class name, so needs a no-arg constructor. It may receive all configs of a group at
 * once.
 */
public interface ConfigRefreshListener {

    /**
     * refresh callback method
     * @param configs config
     */
    void onRefresh(List<CodeWaveConfig> configs);

}
