package com.netease.lowcode.core.json;

/**
 * An object that can be serialized to JSON.
 */
public interface JSONString {

    /**
     * @return A string encoded in JSON format.
     */
    String toJSONString();
}
