package com.netease.cloud.codewave.config.manager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Loaded through ServiceLoader. Keys may be bare or "${key:default}" forms, and every key is
 * registered for hot reloading.
 */
public interface RemoteConfigKeyScanner {

    /**
     * scan RemoteConfigKey
     * @param clazz will scan class
     * @return key is remote config key, value is bean field
     */
    public Map<String, Field> scanRemoteConfigKey(Class<?> clazz);

}
