/*
 * Spring bean post-processor that fills beans' @Value fields from a FileConfigManager and keeps
 * the beans that the manager has registered, so that refill can fill them again by name. The
 * constructor links the two both ways: it hands the manager to the base class and puts itself in
 * the manager's processor field. scanRemoteConfigKey supplies the key-to-field map, and
 * getPropertyFromConfig supplies each key's value.
 */
package com.netease.lowcode.example;

import com.netease.cloud.codewave.config.domain.CodeWaveConfig;
import com.netease.cloud.codewave.config.manager.AbstractConfigHotReloadingProcessor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fills the @Value fields of @ConfigHotReloading beans from the config manager, and again when the
 * manager refreshes one of their keys.
 */
public class HotReloadingProcessor extends AbstractConfigHotReloadingProcessor implements BeanPostProcessor {

    private final Map<String, Object> beans = new ConcurrentHashMap<>();

    public HotReloadingProcessor(FileConfigManager configManager) {
        setConfigManager(configManager);
        configManager.processor = this;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) {
        processConfigHotReloading(bean, beanName);
        if (configManager.registeredBean(beanName)) {
            beans.put(beanName, bean);
        }
        return bean;
    }

    void refill(String beanName) {
        processConfigHotReloading(beans.get(beanName), beanName);
    }

    @Override
    public Map<String, Field> scanRemoteConfigKey(Class<?> clazz) {
        Map<String, Field> keys = new HashMap<>();
        // Keys are the raw @Value expressions, such as "${example.greeting:none}". Superclass
        // fields are scanned too, and only one field is kept per expression.
        ReflectionUtils.doWithFields(clazz, f -> keys.put(f.getAnnotation(Value.class).value(), f),
                f -> f.isAnnotationPresent(Value.class));
        return keys;
    }

    @Override
    protected Object getPropertyFromConfig(String key, Field field) {
        return configManager.getConfig(new CodeWaveConfig(getKey(key), null)).getValue();
    }
}
