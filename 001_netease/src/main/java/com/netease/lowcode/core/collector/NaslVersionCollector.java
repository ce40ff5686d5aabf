/*
 * Reads the pom.xml belonging to the processed element and takes nasl.ide.version from its
 * properties, falling back to the default from ResourceUtils. It checks that value against a
 * two-part numeric format and against the range from the minimum to the default that ResourceUtils
 * supplies. It then stores the value in NaslEnvironment and in the collected map under
 * "ideVersion". Any read or validation failure throws IllegalStateException and stops collection.
 */
package com.netease.lowcode.core.collector;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.util.NaslVersionUtils;
import com.netease.lowcode.core.util.ResourceUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.XML;

import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;

/**
 * Nasl 版本信息收集
 *
 */
public class NaslVersionCollector implements NaslCollector {

    private static final String NASL_IDE_VERSION_NAME = "ideVersion";

    private static final String DEFAULT_IDE_VERSION = ResourceUtils.getDefaultIdeVersion();

    private static final String MINIMUM_SUPPORTED_IDE_VERSION = ResourceUtils.getMinimumSupportedIdeVersion();

    protected NaslCollection naslCollection;

    @Override
    public void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, NaslCollection naslCollection, Element element, Map<String, Object> collected) {
        this.naslCollection = naslCollection;
        // Validation happens before the value is published, so a rejected version never reaches
        // NaslEnvironment or the collected map.
        String ideVersion = getIdeVersion(getPomMetaInfo(naslCollection.getPomFilePath(element)));
        NaslEnvironment.setNaslIdeVersion(ideVersion);
        collected.put(NASL_IDE_VERSION_NAME, ideVersion);
    }

    @Override
    public boolean shouldDelete() {
        return Boolean.TRUE;
    }

    /**
     * pom.xml 获取 ideVersion
     */
    private String getIdeVersion(Map<String, Object> pomMetaInfo) {
        String ideVersion = getPropertyFromPropertiesWithDefault(pomMetaInfo, "nasl.ide.version", DEFAULT_IDE_VERSION);
        // Accepts one or two digits, a dot, then 0 to 99 with no leading zero: "2.17" and "3.0"
        // pass, while "2.07", "2" and "2.17.1" throw.
        if (!Pattern.matches("^\\d?\\d(\\.([1-9]?\\d))$", ideVersion)) {
            throw new IllegalStateException("The properties of ide version in pom.xml is invalid, the current definition is: " + ideVersion + ", the limited format is: x.y.");
        }
        // A result of 1 against the default is rejected as exceeding the maximum, so the default
        // also serves as the upper bound of the accepted range.
        if (NaslVersionUtils.compareVersion(ideVersion, DEFAULT_IDE_VERSION) == 1) {
            throw new IllegalStateException("The maximum supported IDE version is " + DEFAULT_IDE_VERSION + ", please upgrade jar to support later versions.");
        }
        if (NaslVersionUtils.compareVersion(ideVersion, MINIMUM_SUPPORTED_IDE_VERSION) == -1) {
            throw new IllegalStateException("The minimum supported IDE version is " + MINIMUM_SUPPORTED_IDE_VERSION + ", please upgrade your "
                    + "nasl.ide.version" + " config and try again.");
        }
        return ideVersion;
    }

    /**
     * Parses the whole pom with org.json's XML converter and returns the children of the project
     * root as a map; only an IOException, such as a missing file, becomes the
     * IllegalStateException below.
     */
    protected Map<String, Object> getPomMetaInfo(String pomFilePath) {
        try (FileReader reader = new FileReader(pomFilePath)) {
            return XML.toJSONObject(reader).getJSONObject("project").toMap();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to parse pom file：" + pomFilePath);
        }
    }

    @SuppressWarnings("unchecked")
    private String getPropertyFromPropertiesWithDefault(Map<String, Object> pomMetaInfo, String key, String defaultValue) {
        // When properties is absent or is not a map, for example an empty element, the empty map
        // makes the default be returned; a matching value is turned into text with toString
        // because the map holds plain objects.
        return Optional.ofNullable(pomMetaInfo.get("properties") instanceof Map ? (Map<String, Object>) pomMetaInfo.get("properties") : null).orElse(Collections.emptyMap())
                .entrySet()
                .stream()
                .filter(e -> StringUtils.equals(e.getKey(), key))
                .map(e -> e.getValue().toString())
                .findFirst()
                .orElse(defaultValue);
    }
}
