/*
 * Drives AbstractConfigManager and AbstractConfigHotReloadingProcessor with test doubles. A
 * Manager subclass supplies connections, remote keys and listener patterns from its own fields and
 * logs each refresh hook into its refreshed list; the connector reads values from the static
 * REMOTE map, and listeners append to the static CALLS list. Three tests build a Manager and call
 * initConfigManager; two then change REMOTE and push values through the connector's
 * refreshFromRemote to check which hooks and listeners fire and in what order.
 */
package com.netease.cloud.codewave.config.manager;

import com.netease.cloud.codewave.config.connector.AbstractConfigConnector;
import com.netease.cloud.codewave.config.connector.ConfigConnectionInitializer;
import com.netease.cloud.codewave.config.domain.CodeWaveConfig;
import com.netease.cloud.codewave.config.domain.ConnectionConfig;
import com.netease.cloud.codewave.config.domain.RemoteConfig;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class ConfigHotReloadTest {

    /**
     * Static because the connector is created from a class name given in ConnectionConfig, not
     * handed an instance, so this shared map is its route to the test's values; it is cleared
     * before each test.
     */
    static final Map<String, String> REMOTE = new HashMap<>();
    /**
     * Static for the same reason as REMOTE, since listeners are named by class in the listener
     * map; each entry is one onRefresh call.
     */
    static final List<String> CALLS = new ArrayList<>();

    public static class MapConnector extends AbstractConfigConnector {
        @Override
        public String getConfigByKey(String key) {
            return REMOTE.get(key);
        }
    }

    public static class Init implements ConfigConnectionInitializer {
        @Override
        public AbstractConfigConnector initialize(Map<String, Object> config, ConfigManager configManager) {
            MapConnector connector = new MapConnector();
            connector.setConfigManager(configManager);
            return connector;
        }
    }

    /**
     * Sorts the key=value pairs so the entry does not depend on the order configs arrive in; e.g.
     * PrefixListener given r.a.y=3 and r.a.x=2 records "prefix:r.a.x=2,r.a.y=3".
     */
    static void record(String who, List<CodeWaveConfig> configs) {
        CALLS.add(who + ":" + configs.stream().map(c -> c.getKey() + "=" + c.getValue()).sorted().collect(Collectors.joining(",")));
    }

    public static class AllListener implements ConfigRefreshListener {
        public void onRefresh(List<CodeWaveConfig> configs) { record("all", configs); }
    }

    public static class PrefixListener implements ConfigRefreshListener {
        public void onRefresh(List<CodeWaveConfig> configs) { record("prefix", configs); }
    }

    public static class KeyListener implements ConfigRefreshListener {
        public void onRefresh(List<CodeWaveConfig> configs) { record("key", configs); }
    }

    static class Manager extends AbstractConfigManager {
        final Map<String, String> listeners = new HashMap<>();
        final List<RemoteConfig> remote = new ArrayList<>();
        final Map<String, ConnectionConfig> connections = new HashMap<>();
        final List<String> refreshed = new ArrayList<>();

        /**
         * Registers c1 with the Init class and c2 with Object's class name, and lists the given
         * keys under c1 only; the first test expects just conn1 among the built connections.
         */
        Manager(String... keys) {
            connections.put("c1", new ConnectionConfig("c1", Init.class.getName(), "conn1", Map.of()));
            connections.put("c2", new ConnectionConfig("c2", Object.class.getName(), "conn2", Map.of()));
            remote.add(new RemoteConfig("c1", List.of(keys)));
        }

        AbstractConfigConnector connector() { return getConfigConnections().get("conn1"); }

        protected void refreshRemoteConfigs(List<CodeWaveConfig> configs) {
            configs.forEach(c -> refreshed.add(c.getKey() + "=" + c.getValue()));
        }
        /**
         * Copies bean names into a TreeSet so the logged string has a fixed order, e.g.
         * "[beanA]<-r.a.x".
         */
        protected void refreshBeanFields(Set<String> beanNames, CodeWaveConfig config) {
            refreshed.add(new TreeSet<>(beanNames) + "<-" + config.getKey());
        }
        /**
         * Each key not served remotely falls back here with value "local", which the tests use to
         * tell a remote miss from a hit.
         */
        protected CodeWaveConfig getConfigFromLocal(String key) { return new CodeWaveConfig(key, "local", null); }
        protected List<RemoteConfig> loadRemoteConfigs() { return remote; }
        protected Map<String, ConnectionConfig> loadConnectorConnection() { return connections; }
        protected Map<String, String> loadConfigRefreshListeners() { return listeners; }
        public Object getValueForKeyPath(Map<String, Object> config, String keyPath) { return null; }
    }

    static CodeWaveConfig cfg(String key) {
        return new CodeWaveConfig(key, null);
    }

    static List<Class<?>> listenerClasses(Manager m, String key) {
        return m.getConfig(cfg(key)).getListeners().stream().map(Object::getClass).collect(Collectors.toList());
    }

    @BeforeEach
    void clear() {
        REMOTE.clear();
        CALLS.clear();
    }

    @Test
    void initBuildsConnectorsAndMatchesListeners() {
        REMOTE.putAll(Map.of("m.a.x", "1", "m.b", "2"));
        Manager m = new Manager("m.a.x", "m.b");
        m.listeners.putAll(Map.of("*", AllListener.class.getName(), "m.*", AllListener.class.getName(),
                "m.a.*", PrefixListener.class.getName(), "m.b", KeyListener.class.getName(), "m.a.x.*", KeyListener.class.getName()));
        m.initConfigManager();

        assertEquals(Set.of("conn1"), m.getConfigConnections().keySet());
        // The initial load is expected to log both remote keys in constructor order.
        assertEquals(List.of("m.a.x=1", "m.b=2"), m.refreshed);
        assertEquals("1", m.getConfig(cfg("m.a.x")).getValue());
        assertEquals("local", m.getConfig(cfg("other")).getValue());
        // Expects AllListener once for m.a.x although both "*" and "m.*" name it, PrefixListener
        // from "m.a.*", and no KeyListener from "m.a.x.*".
        assertEquals(List.of(AllListener.class, PrefixListener.class), listenerClasses(m, "m.a.x"));
        assertEquals(List.of(AllListener.class, KeyListener.class), listenerClasses(m, "m.b"));
    }

    @Test
    void refreshUpdatesBeansAndListenersOncePerGroup() {
        REMOTE.putAll(Map.of("r.a.x", "1", "r.a.y", "1", "r.b", "1"));
        Manager m = new Manager("r.a.x", "r.a.y", "r.b");
        m.listeners.putAll(Map.of("r.a.*", PrefixListener.class.getName(), "r.b", KeyListener.class.getName()));
        m.initConfigManager();
        m.refreshed.clear();
        m.registerRefBean("r.a.x", "beanA");
        m.registerRefBean("r.a.y", "beanA");
        m.registerRefBean("r.b", "beanB");

        REMOTE.putAll(Map.of("r.a.x", "2", "r.a.y", "3", "r.b", "4", "r.none", "5"));
        AbstractConfigConnector c = m.connector();
        c.refreshFromRemote(Stream.of("r.a.x", "r.a.y", "r.b", "r.none").map(c::getRemoteConfig).collect(Collectors.toList()));

        // Expects all value updates before any bean updates, one bean entry per key even when two
        // keys share beanA, and nothing for r.none, which is in REMOTE but not among the Manager's
        // keys.
        assertEquals(List.of("r.a.x=2", "r.a.y=3", "r.b=4", "[beanA]<-r.a.x", "[beanA]<-r.a.y", "[beanB]<-r.b"), m.refreshed);
        // PrefixListener is called once with both r.a keys rather than once per key; KeyListener
        // gets r.b alone.
        assertEquals(List.of("prefix:r.a.x=2,r.a.y=3", "key:r.b=4"), CALLS);
        assertEquals("4", m.getConfig(cfg("r.b")).getValue());
        assertEquals("local", m.getConfig(cfg("r.none")).getValue());
    }

    @Test
    void ignoresRefreshBeforeRegistrationAndBadListenerLines() {
        Manager m = new Manager();
        // A refresh on a manager that was never initialized is expected to do nothing.
        m.refreshConfigs(List.of(new CodeWaveConfig("x", "1", null)));
        assertTrue(m.refreshed.isEmpty());

        Map<String, String> lines = new HashMap<>();
        // Of the four lines only "a.*=L" survives: "bad" has no '=', "a=b=c" has two, and "b=" has
        // an empty value.
        Stream.of("a.*=L", "bad", "a=b=c", "b=").forEach(l -> m.parseConfigRefreshListenersLine(l, lines));
        assertEquals(Map.of("a.*", "L"), lines);
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface Remote {
        String value();
    }

    @ConfigHotReloading
    static class HotBean {
        @Remote("${p.url:none}")
        String url;
    }

    static class PlainBean {
        @Remote("p.url")
        String url;
    }

    static class Processor extends AbstractConfigHotReloadingProcessor {
        /**
         * Maps each annotated field by the raw annotation text, placeholder included.
         */
        public Map<String, Field> scanRemoteConfigKey(Class<?> clazz) {
            Map<String, Field> fields = new HashMap<>();
            for (Field f : clazz.getDeclaredFields()) {
                if (f.isAnnotationPresent(Remote.class)) {
                    fields.put(f.getAnnotation(Remote.class).value(), f);
                }
            }
            return fields;
        }

        /**
         * Relies on getKey to reduce "${p.url:none}" to "p.url"; the test's "v1" result holds only
         * if it does.
         */
        protected Object getPropertyFromConfig(String key, Field field) {
            return configManager.getConfig(cfg(getKey(key))).getValue();
        }
    }

    @Test
    void processorFillsAnnotatedBeansAndLinksThemToTheKey() {
        REMOTE.put("p.url", "v1");
        Manager m = new Manager("p.url");
        m.initConfigManager();
        Processor p = new Processor();
        p.setConfigManager(m);
        HotBean hot = new HotBean();
        PlainBean plain = new PlainBean();
        p.processConfigHotReloading(hot, "hotBean");
        p.processConfigHotReloading(plain, "plainBean");

        assertEquals("v1", hot.url);
        assertNull(plain.url);
        assertFalse(m.registeredBean("plainBean"));

        REMOTE.put("p.url", "v2");
        m.connector().refreshFromRemote(List.of(m.connector().getRemoteConfig("p.url")));
        assertTrue(m.refreshed.contains("[hotBean]<-p.url"), m.refreshed.toString());
    }
}
