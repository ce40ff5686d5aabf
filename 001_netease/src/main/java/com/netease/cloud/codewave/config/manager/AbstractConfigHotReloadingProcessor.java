/*
 * Injects remote config values into fields of beans whose class carries ConfigHotReloading, and
 * records which bean uses which key so the manager can refresh them later. The mapping from keys
 * to fields comes from the subclass's own scanRemoteConfigKey, merged with the results of every
 * RemoteConfigKeyScanner found through ServiceLoader. processConfigHotReloading sets field values
 * and registers the keys, while refresh only registers classes not seen yet. Subclasses supply the
 * value lookup and may override how the target class is found.
 */
package com.netease.cloud.codewave.config.manager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConfigHotReloadingProcessor implements RemoteConfigKeyScanner{

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractConfigHotReloadingProcessor.class);

    protected AbstractConfigManager configManager;

    /**
     * Null until the first processConfigHotReloading call fills it.
     */
    private List<RemoteConfigKeyScanner> remoteConfigKeyScanners;

    // matches ${key} or ${key:default}; group 1 is the key
    private static final Pattern pattern = Pattern.compile("\\$\\{([^:]+)(:.+)?\\}");

    protected final void processConfigHotReloading(Object bean, String beanName) {
        if (null == remoteConfigKeyScanners) {
            loadRemoteConfigKeyScanners();
        }
        Class<?> clazz = getTargetClass(bean);
        ConfigHotReloading configHotReloading = clazz.getAnnotation(ConfigHotReloading.class);
        if(null == configHotReloading){
            return;
        }
        // Each failing field is logged and the loop moves on, so one bad key does not stop the
        // others.
        Optional.ofNullable(mergeRemoteConfigKey(clazz)).orElse(new HashMap<>()).forEach((k, field) -> {
            try {
                field.setAccessible(true);
                Object propertyValue = getPropertyFromConfig(k, field);
                field.set(bean, propertyValue);
                field.setAccessible(false);
                // Registered under the bare key, so a field mapped as ${db.url:x} is recorded as
                // db.url, the form refreshConfigs matches on.
                configManager.registerRefBean(getKey(k), beanName);
            } catch (Exception e) {
                LOGGER.error("processConfigHotReloading error; bean:{}, key: {}", beanName, k, e);
            }
        });
    }

    protected Class<?> getTargetClass(Object bean) {
        return bean.getClass();
    }

    protected final void refresh(Map<String, Class<?>> beanMap) {
        // Beans already registered are skipped, so each bean's keys are recorded once; no field
        // values are set here.
        beanMap.forEach((beanName, bean) -> {
            if(configManager.registeredBean(beanName)){
                return;
            }
            ConfigHotReloading configHotReloading = bean.getAnnotation(ConfigHotReloading.class);
            if(null == configHotReloading){
                return;
            }
            Optional.ofNullable(mergeRemoteConfigKey(bean)).orElse(new HashMap<>()).forEach((k, v) -> {
                configManager.registerRefBean(getKey(k), beanName);
            });
        });
    }

    protected Map<String, Field> mergeRemoteConfigKey(Class<?> clazz) {
        // The subclass's map is filled in place with scanner results, so it must be mutable, and a
        // scanner key equal to an earlier one replaces that field. It relies on the scanner list
        // that processConfigHotReloading loads.
        Map<String, Field> remoteConfigKeyMap = scanRemoteConfigKey(clazz);
        remoteConfigKeyScanners.forEach(scanner -> {
            remoteConfigKeyMap.putAll(scanner.scanRemoteConfigKey(clazz));
        });
        return remoteConfigKeyMap;
    }

    protected String getKey(String propertyName){
        Matcher matcher = pattern.matcher(propertyName);
        // find searches anywhere in the input, so input without a ${...} form is returned
        // unchanged; for example, db.url stays db.url.
        if(!matcher.find()){
            return propertyName;
        }
        return matcher.group(1);
    }

    private void loadRemoteConfigKeyScanners() {
        this.remoteConfigKeyScanners = new ArrayList<>();
        ServiceLoader<RemoteConfigKeyScanner> remoteConfigKeyScannerServiceLoader = ServiceLoader
                .load(RemoteConfigKeyScanner.class);
        remoteConfigKeyScannerServiceLoader.forEach(remoteConfigKeyScanners::add);
    }

    protected abstract Object getPropertyFromConfig(String key, Field field);

    public AbstractConfigManager getConfigManager() {
        return configManager;
    }

    public void setConfigManager(AbstractConfigManager configManager) {
        this.configManager = configManager;
    }

    public List<RemoteConfigKeyScanner> getRemoteConfigKeyScanners() {
        return remoteConfigKeyScanners;
    }
}
