/*
 * Holds a key, an operator variable and a value, all as strings. They are public fields that are
 * also reachable through accessors, and the no-argument constructor leaves all three null.
 */
package com.netease.lowcode.annotation.helper.provider;

public class RowRule {

    public String key;

    public String operatorVar;

    public String value;

    public RowRule() {
    }

    public RowRule(String key, String operatorVar, String value) {
        this.key = key;
        this.operatorVar = operatorVar;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOperatorVar() {
        return operatorVar;
    }

    public void setOperatorVar(String operatorVar) {
        this.operatorVar = operatorVar;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
