/*
 * Keeps the registry of remote config entries and drives their refresh. At startup it builds
 * connectors from connection settings by reflection, reads each listed key once through its
 * connector, and attaches refresh listeners chosen by key pattern. When refreshConfigs receives
 * new values, it replaces the stored entries, lets the subclass apply them, pushes them into the
 * beans that registered each key, and notifies listeners per key or per group. The bean-reference
 * maps are static, so all managers in the process share them; the other maps belong to each
 * instance.
 */
package com.netease.cloud.codewave.config.manager;

import com.netease.cloud.codewave.config.connector.AbstractConfigConnector;
import com.netease.cloud.codewave.config.connector.ConfigConnectionInitializer;
import com.netease.cloud.codewave.config.domain.CodeWaveConfig;
import com.netease.cloud.codewave.config.domain.ConnectionConfig;
import com.netease.cloud.codewave.config.domain.RemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConfigManager implements ConfigManager{

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractConfigManager.class);

    private static final String ALL_GROUP = "*";

    /**
     * Maps each key to its current entry; refreshConfigs accepts only keys found here.
     */
    private final Map<String, CodeWaveConfig> REMOTE_CONFIGS = new HashMap<>();

    private final Map<String, AbstractConfigConnector> configConnections = new HashMap<>();

    /**
     * Maps a key to the names of beans with a field bound to it; registerRefBean fills it.
     */
    private static final Map<String, Set<String>> CODE_WAVE_VALUE_REF_BEANS = new HashMap<>();

    private static final Set<String> REGISTERED_BEANS = new HashSet<>();

    /**
     * configGroups maps a key to the listener patterns it matched, and groupConfigs holds the
     * reverse; keyChanged uses both to notify a whole group.
     */
    private final Map<String, Set<String>> configGroups = new HashMap<>();

    private final Map<String, Set<String>> groupConfigs = new HashMap<>();

    public ConfigManager initConfigManager(){
        // Connectors must exist before the key lists are resolved, since each key is read through
        // its connector right away.
        Map<String, AbstractConfigConnector> connectors = initConnector();
        List<RemoteConfig> remoteConfigs = loadRemoteConfigs();
        if(null == remoteConfigs || remoteConfigs.isEmpty()){
            return this;
        }
        List<CodeWaveConfig> needRefreshConfigs = new ArrayList<>();
        remoteConfigs.forEach(e -> {
            // A connection whose connector failed to load or is not configured is logged and skipped.
            if(null == connectors.get(e.getConnectionName())){
                LOGGER.error("no connector for remote config, connection name: {}", e.getConnectionName());
                return;
            }
            e.getRemoteKeys().forEach(key -> {
                // initConfigRefreshListener runs again for every key, so each key gets newly
                // created listener instances rather than shared ones.
                needRefreshConfigs.add(registerRemoteConfig(key, connectors.get(e.getConnectionName()), initConfigRefreshListener()));
            });
        });
        // The entries passed are the ones just stored, so this step replaces them with themselves
        // and pushes their values to any beans already registered.
        refreshConfigs(needRefreshConfigs);
        return this;
    }

    private Map<String, AbstractConfigConnector> initConnector(){
        Map<String, ConnectionConfig> connectionConfigs = loadConnectorConnection();
        if(null == connectionConfigs || connectionConfigs.isEmpty()){
            return Collections.emptyMap();
        }
        Map<String, AbstractConfigConnector> connectors = new HashMap<>();
        connectionConfigs.forEach((k, v) -> {
            try {
                // Needs a public no-argument constructor; a class that is not a
                // ConfigConnectionInitializer is skipped without a log, and an exception drops
                // only that connection.
                Object targetInitializer = Class.forName(v.getConnectionInitializer()).newInstance();
                if(targetInitializer instanceof ConfigConnectionInitializer){
                    AbstractConfigConnector target = ((ConfigConnectionInitializer)targetInitializer)
                            .initialize(v.getConfig(), this);
                    // Stored twice: by connection name to resolve RemoteConfig entries, and by
                    // bean name for getConfigConnections.
                    connectors.put(k, target);
                    configConnections.put(v.getBeanName(), target);
                }
            } catch (Exception e) {
                LOGGER.error("init connection error, connection name: {}, connection initializer: {}", k,
                        v.getConnectionInitializer(), e);
            }
        });
        return connectors;
    }

    private Map<String, List<ConfigRefreshListener>> initConfigRefreshListener(){
        Map<String, String> configRefreshListeners = loadConfigRefreshListeners();
        Map<String, List<ConfigRefreshListener>> configRefreshListenerHashMap = new HashMap<>();
        configRefreshListeners.forEach((k, v) -> {
            try {
                Object targetListener = Class.forName(v).newInstance();
                // The source map holds one class per pattern, so each list here ends with at most
                // one listener; a class that is not a ConfigRefreshListener fails the cast and is
                // logged and skipped.
                List<ConfigRefreshListener> listeners = configRefreshListenerHashMap.getOrDefault(k, new ArrayList<>());
                listeners.add((ConfigRefreshListener) targetListener);
                configRefreshListenerHashMap.put(k, listeners);
            } catch (Exception e) {
                LOGGER.error("init config refresh listener error, key: {}, listener: {}", k,
                            v, e);
            }
        });
        return configRefreshListenerHashMap;
    }

    public CodeWaveConfig registerRemoteConfig(String key, AbstractConfigConnector configConnector,
                                               Map<String, List<ConfigRefreshListener>> listeners){
        // The value is read from the connector now, and null becomes the ${key} placeholder.
        // Registering a key twice replaces the earlier entry.
        CodeWaveConfig config = new CodeWaveConfig(key, configConnector.getConfigByKey(key), configConnector,
                matchGroups(key, listeners));
        REMOTE_CONFIGS.put(config.getKey(), config);
        return config;
    }

    private List<ConfigRefreshListener> matchGroups(String key, Map<String, List<ConfigRefreshListener>> listeners){
        List<ConfigRefreshListener> result = new ArrayList<>();
        if(listeners.containsKey(ALL_GROUP)){
            result.addAll(listeners.get(ALL_GROUP));
            registerConfigGroup(key, ALL_GROUP);
        }
        // An exact-key match adds listeners but records no group.
        if(listeners.containsKey(key)){
            result.addAll(listeners.get(key));
        }
        // Patterns are built from each proper prefix of the dotted key: for a.b.c the loop checks
        // a.* and then a.b.*, never a.b.c.*.
        String[] keyParts = key.split("\\.");
        for(int i = 0; i < keyParts.length - 1; i++){
            String group = String.join(".", Arrays.copyOf(keyParts, i + 1));
            group = group + ".*";
            if(listeners.containsKey(group)){
                result.addAll(listeners.get(group));
                registerConfigGroup(key, group);
            }
        }
        // keep only one listener per listener class
        Set<String> classes = new HashSet<>();
        // The order is the all-keys pattern, then the exact key, then prefixes from shortest, so
        // the first instance of each class in that order is kept.
        Iterator<ConfigRefreshListener> iterator = result.iterator();
        while(iterator.hasNext()){
           ConfigRefreshListener listener =  iterator.next();
           if(classes.contains(listener.getClass().getName())){
               iterator.remove();
               continue;
           }
            classes.add(listener.getClass().getName());
        }
        return result;
    }

    private void registerConfigGroup(String key, String group){
        Set<String> groups = configGroups.getOrDefault(key, new HashSet<>());
        groups.add(group);
        configGroups.put(key, groups);
        Set<String> keys = groupConfigs.getOrDefault(group, new HashSet<>());
        keys.add(key);
        groupConfigs.put(group, keys);
    }

    @Override
    public final CodeWaveConfig getConfig(CodeWaveConfig config){
        // Remote entries take precedence; the local lookup runs only for keys never registered
        // remotely.
        CodeWaveConfig remoteConfig = REMOTE_CONFIGS.get(config.getKey());
        if(null == remoteConfig){
            return getConfigFromLocal(config.getKey());
        }
        return remoteConfig;
    }

    @Override
    public final void refreshConfigs(List<CodeWaveConfig> configs){
        // Nothing happens before any key is registered, and the filter below drops incoming
        // entries for unknown keys.
        if(null == configs || configs.isEmpty() || REMOTE_CONFIGS.isEmpty()){
            return;
        }
        List<CodeWaveConfig> needRefreshConfigs = configs.stream()
                .filter(e -> REMOTE_CONFIGS.containsKey(e.getKey()))
                .peek(e -> {
                    CodeWaveConfig remoteConfig = REMOTE_CONFIGS.get(e.getKey());
                    e.setListeners(remoteConfig.getListeners());
                    REMOTE_CONFIGS.put(e.getKey(), e);
                }).collect(Collectors.toList());
        if(needRefreshConfigs.isEmpty()){
            return;
        }

        refreshRemoteConfigs(needRefreshConfigs);
        // With no bean bindings at all, listeners are not called either, since keyChanged is only
        // reached below.
        if(CODE_WAVE_VALUE_REF_BEANS.isEmpty()) {
            return;
        }
        Set<String> refreshedGroup = new HashSet<>();
        // Only keys bound to at least one bean reach field refresh and listeners; refreshedGroup
        // is shared across the whole batch.
        needRefreshConfigs.stream().filter(e -> CODE_WAVE_VALUE_REF_BEANS.containsKey(e.getKey())).forEach(e ->{
            refreshBeanFields(CODE_WAVE_VALUE_REF_BEANS.get(e.getKey()), e);
            keyChanged(e, refreshedGroup);
        });
    }

    private void keyChanged(CodeWaveConfig config, Set<String> refreshedGroup) {
        try{
            Set<String> group = configGroups.get(config.getKey());
            // For a key with no group, its listeners get a one-element list holding only this
            // entry.
            if(group == null || group.isEmpty()) {
                List<CodeWaveConfig> refreshConfigs = new ArrayList<>();
                refreshConfigs.add(config);
                Optional.ofNullable(config.getListeners()).orElse(new ArrayList<>())
                        .forEach(listener -> {
                            listener.onRefresh(refreshConfigs);
                        });
                return;
            }
            group.forEach(g -> {
                // A group already notified in this batch is skipped, so changing a.x and a.y
                // together under pattern a.* calls the first key's listeners once, with every
                // entry registered under a.*.
                if(refreshedGroup.contains(g)){
                    return;
                }
                Set<String> keys = groupConfigs.get(g);
                if(null == keys || keys.isEmpty()) {
                    return;
                }
                List<CodeWaveConfig> refreshConfigs = new ArrayList<>();
                keys.forEach( k -> {
                    // Collects every key in the group, changed or not, with its currently stored
                    // entry.
                    refreshConfigs.add(REMOTE_CONFIGS.get(k));
                });
                Optional.ofNullable(config.getListeners()).orElse(new ArrayList<>())
                        .forEach(listener -> {
                            listener.onRefresh(refreshConfigs);
                        });
                refreshedGroup.add(g);
            });
        }catch(Exception ex){
            // A failing listener ends notification for this key only; the batch continues with the
            // next key.
            LOGGER.error("refresh bean fields error, key: {}", config.getKey(), ex);
        }
    }

    protected abstract void refreshRemoteConfigs(List<CodeWaveConfig> configs);

    protected abstract void refreshBeanFields(Set<String> beanNames, CodeWaveConfig config);

    public void registerRefBean(String key, String beanName){
        Set<String> beans = CODE_WAVE_VALUE_REF_BEANS.getOrDefault(key, new HashSet<>());
        beans.add(beanName);
        CODE_WAVE_VALUE_REF_BEANS.put(key, beans);
        // Also marks the bean as handled, so the processor's refresh skips it.
        REGISTERED_BEANS.add(beanName);
    }

    public boolean registeredBean(String beanName){
        return REGISTERED_BEANS.contains(beanName);
    }

    protected abstract CodeWaveConfig getConfigFromLocal(String key);

    protected abstract List<RemoteConfig> loadRemoteConfigs();

    protected abstract Map<String, ConnectionConfig> loadConnectorConnection();

    protected abstract Map<String, String> loadConfigRefreshListeners();

    protected void parseConfigRefreshListenersLine(String line, Map<String, String> map){
        // A line must have the form pattern=class with exactly one equals sign; anything else,
        // such as a=b=c or a blank line, is logged at info and ignored.
        String[] parts = line.split("=");
        if(parts.length != 2){
            LOGGER.info("config refresh listener line is invalid, line: {}",line);
            return;
        }
        if(map == null) {
            map = new HashMap<>();
        }
        map.put(parts[0], parts[1]);
    }

    public Map<String, AbstractConfigConnector> getConfigConnections(){
        return configConnections;
    }
}
