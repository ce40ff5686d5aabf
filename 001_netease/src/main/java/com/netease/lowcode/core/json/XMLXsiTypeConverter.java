package com.netease.lowcode.core.json;

/**
 * Used to populate typed values while they may be inconsistencies in xml
 *
 */
public interface XMLXsiTypeConverter<T> {
    /**
     * Receives the raw text of an XML value and returns it as the typed result.
     */
    T convert(final String value);
}
