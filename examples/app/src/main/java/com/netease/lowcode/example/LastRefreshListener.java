package com.netease.lowcode.example;

import com.netease.cloud.codewave.config.domain.CodeWaveConfig;
import com.netease.cloud.codewave.config.manager.ConfigRefreshListener;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Built by the config manager from its class name; keeps what the last refresh reported.
 */
public class LastRefreshListener implements ConfigRefreshListener {

    static volatile String last = "none";

    @Override
    public void onRefresh(List<CodeWaveConfig> configs) {
        last = configs.stream().map(c -> c.getKey() + "=" + c.getValue()).sorted().collect(Collectors.joining(","));
    }
}
