/*
 * Callback handed the shared collected map right before it is serialized.
 */
package com.netease.lowcode.core;

import java.util.Map;

public interface NaslBeforeWritten {

    void beforeWritten(Map<String, Object> collected);
}
