/*
 * Holds one config entry: its key, its current string value, the connector it came from and the
 * listeners called when it changes.
 */
package com.netease.cloud.codewave.config.domain;

import com.netease.cloud.codewave.config.connector.AbstractConfigConnector;
import com.netease.cloud.codewave.config.manager.ConfigRefreshListener;

import java.util.List;

public class CodeWaveConfig {

    private String key;

    private String value;

    private AbstractConfigConnector refConnection;

    /**
     * May be null; the manager treats a null list as having no listeners.
     */
    private List<ConfigRefreshListener> listeners;

    public CodeWaveConfig(String key, String value, AbstractConfigConnector refConnection) {
        this.key = key;
        // A missing value becomes a placeholder built from the key, so key db.url with no value
        // yields ${db.url} rather than null.
        if(null == value){
            this.value = "${" + this.key + "}";
        }else{
            this.value = value;
        }
        this.refConnection = refConnection;
    }

    public CodeWaveConfig(String key, String value,
                          AbstractConfigConnector refConnection, List<ConfigRefreshListener> listeners) {
        this.key = key;
        if(null == value){
            this.value = "${" + this.key + "}";
        }else{
            this.value = value;
        }
        this.refConnection = refConnection;
        this.listeners = listeners;
    }

    /**
     * Unlike the other two constructors, this one leaves both value and listeners null.
     */
    public CodeWaveConfig(String key, AbstractConfigConnector refConnection) {
        this.key = key;
        this.refConnection = refConnection;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    /**
     * The setter does not apply the placeholder rule, so null can be stored here.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public AbstractConfigConnector getRefConnection() {
        return refConnection;
    }

    public void setRefConnection(AbstractConfigConnector refConnection) {
        this.refConnection = refConnection;
    }

    public List<ConfigRefreshListener> getListeners() {
        return listeners;
    }

    public void setListeners(List<ConfigRefreshListener> listeners) {
        this.listeners = listeners;
    }
}
