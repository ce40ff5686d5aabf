/*
 * Reads a key=value manifest from the classpath once, when the class is initialized. Two required
 * IDE version settings are exposed from it through getRequired.
 */
package com.netease.lowcode.core.util;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ResourceUtils {
    /**
     * Blank lines, lines starting with "[" and lines without "=" are skipped. Each remaining line
     * splits at its first "=", with both sides trimmed, and a repeated key keeps its last value.
     */
    private static final Map<String, String> MANIFEST = Collections.unmodifiableMap(ListUtils.emptyIfNull(load("/META-INF/com.netease.lowcode.core.collector.manifest"))
            .stream()
            .filter(StringUtils::isNotBlank)
            .filter(s -> !StringUtils.startsWith(s, "["))
            .filter(s -> StringUtils.contains(s, "="))
            .collect(Collectors.toMap(
                    s -> StringUtils.trim(StringUtils.substringBefore(s, "=")),
                    s -> StringUtils.trim(StringUtils.substringAfter(s, "=")),
                    (k1, k2) -> k2)));

    public static String getDefaultIdeVersion() {
        return getRequired("DEFAULT_IDE_VERSION");
    }

    public static String getMinimumSupportedIdeVersion() {
        return getRequired("MINIMUM_SUPPORTED_IDE_VERSION");
    }

    private static String getRequired(String key) {
        return MapUtils.throwIfNotExists(MANIFEST, key, "The required config [" + key + "] is not found in manifest.");
    }

    private static List<String> load(String fileName) {
        try {
            // A read failure becomes IllegalStateException; because load runs during static
            // initialization, callers see it as ExceptionInInitializerError on their first use of
            // the class.
            return IOUtils.readLines(ResourceUtils.class.getResourceAsStream(fileName), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(MessageFormat.format("Failed to load manifest, {0}.", e.getMessage()), e);
        }
    }

    private ResourceUtils() {
    }
}
