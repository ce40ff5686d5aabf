/*
 * Pairs a key with a permission type. Both are public fields that are also reachable through
 * accessors, and the no-argument constructor leaves them null.
 */
package com.netease.lowcode.annotation.helper.provider;

public class ColumnRule {

    public String key;

    public String permissionType;

    public ColumnRule() {
    }

    public ColumnRule(String key, String permissionType) {
        this.key = key;
        this.permissionType = permissionType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }
}
