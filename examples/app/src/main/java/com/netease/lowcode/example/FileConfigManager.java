/*
 * Config manager whose remote source is a properties file named by example.config.file. It
 * declares one connection whose Initializer builds a FileConnector. Only the keys listed in
 * example.config.keys are registered as remote, and refresh listeners come from
 * example.config.listeners. A refresh reaches this class through FileConnector.refreshAll, which
 * reads the file and hands every key to the base manager. The manager then calls
 * refreshBeanFields, which asks the hot-reload processor to refill the affected beans.
 */
package com.netease.lowcode.example;

import com.netease.cloud.codewave.config.connector.AbstractConfigConnector;
import com.netease.cloud.codewave.config.connector.ConfigConnectionInitializer;
import com.netease.cloud.codewave.config.domain.*;
import com.netease.cloud.codewave.config.manager.AbstractConfigManager;
import com.netease.cloud.codewave.config.manager.ConfigManager;
import org.springframework.core.env.Environment;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;

/**
 * The caller's side of the remote config library: the remote source is a local properties file
 * (example.config.file), the remote keys are example.config.keys and the refresh listeners
 * example.config.listeners ("pattern=ListenerClass" lines).
 */
public class FileConfigManager extends AbstractConfigManager {

    private static final String CONNECTION = "local-file";
    private static final String CONNECTOR_BEAN = "fileConnector";

    private final Environment env;
    /**
     * refreshBeanFields dereferences this field, so it has to be assigned before any refresh.
     */
    HotReloadingProcessor processor;

    public FileConfigManager(Environment env) {
        this.env = env;
    }

    public FileConnector connector() {
        // Looked up by the connector bean name given in loadConnectorConnection. The cast holds
        // because that connection's initializer always builds a FileConnector.
        return (FileConnector) getConfigConnections().get(CONNECTOR_BEAN);
    }

    @Override
    protected void refreshRemoteConfigs(List<CodeWaveConfig> configs) {
        // the values stay in the manager's cache, read back through getConfig
    }

    @Override
    protected void refreshBeanFields(Set<String> beanNames, CodeWaveConfig config) {
        beanNames.forEach(processor::refill);
    }

    @Override
    protected CodeWaveConfig getConfigFromLocal(String key) {
        // The local fallback is the Spring environment's value for the same key, which is null
        // when the key is absent.
        return new CodeWaveConfig(key, env.getProperty(key), null);
    }

    @Override
    protected List<RemoteConfig> loadRemoteConfigs() {
        // Spring converts a comma-separated property into an array, so "a,b" becomes the keys a
        // and b. When the property is missing, no key is registered.
        return List.of(new RemoteConfig(CONNECTION, List.of(env.getProperty("example.config.keys", String[].class, new String[0]))));
    }

    @Override
    protected Map<String, ConnectionConfig> loadConnectorConnection() {
        // The initializer is named by class and receives the "file" entry. getRequiredProperty
        // throws if example.config.file is unset.
        return Map.of(CONNECTION, new ConnectionConfig(CONNECTION, FileConnector.Initializer.class.getName(), CONNECTOR_BEAN,
                Map.of("file", env.getRequiredProperty("example.config.file"))));
    }

    @Override
    protected Map<String, String> loadConfigRefreshListeners() {
        Map<String, String> listeners = new HashMap<>();
        for (String line : env.getProperty("example.config.listeners", String[].class, new String[0])) {
            // Each "pattern=ListenerClass" line is parsed by the base class into the shared map,
            // so a later line with the same pattern replaces an earlier one.
            parseConfigRefreshListenersLine(line, listeners);
        }
        return listeners;
    }

    @Override
    public Object getValueForKeyPath(Map<String, Object> config, String keyPath) {
        Object value = config;
        // Walks nested maps one dotted segment at a time. For example, "db.url" reads
        // config.get("db").get("url"). The result is null as soon as a segment is missing or an
        // intermediate value is not a Map.
        for (String part : keyPath.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    /**
     * Reads the properties file anew on every call.
     */
    public static class FileConnector extends AbstractConfigConnector {

        private final Path file;

        FileConnector(Path file) {
            this.file = file;
        }

        @Override
        public String getConfigByKey(String key) {
            return read().getProperty(key);
        }

        /**
         * Sends every key of the file to the manager, which keeps the registered ones.
         */
        public void refreshAll() {
            // Every key in the file is sent, not only the registered ones. Filtering is left to
            // the manager.
            refreshFromRemote(read().stringPropertyNames().stream().map(this::getRemoteConfig).collect(Collectors.toList()));
        }

        private Properties read() {
            Properties properties = new Properties();
            // The file is read anew on every call, so edits are picked up without a restart. Read
            // errors are rethrown unchecked, since the overridden methods cannot throw
            // IOException.
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return properties;
        }

        public static class Initializer implements ConfigConnectionInitializer {
            @Override
            public AbstractConfigConnector initialize(Map<String, Object> config, ConfigManager configManager) {
                // The path string comes from the connection's "file" setting built in
                // loadConnectorConnection.
                FileConnector connector = new FileConnector(Paths.get((String) config.get("file")));
                connector.setConfigManager(configManager);
                return connector;
            }
        }
    }
}
