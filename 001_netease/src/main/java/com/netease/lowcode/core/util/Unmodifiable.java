package com.netease.lowcode.core.util;

/**
 * Has no methods; implementing the type is the only signal it gives.
 */
public interface Unmodifiable {
    // marker interface
}
