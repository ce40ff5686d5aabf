/*
 * Reads the Maven pom.xml beside the annotated element's source tree, converts its project section
 * into a MetaInfo model, and copies that model's fields into the shared collected map.
 * resolveAndPut chains the steps: locate the pom from the owning class's source path, parse the
 * XML into a map, and extract groupId, artifactId and version, falling back to the parent section.
 * It then checks the version format and fills collected. The naslCollection field is set first in
 * resolveAndPut because getPomFilePath depends on it.
 */
package com.netease.lowcode.core.collector;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.nasl.MetaInfo;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.XML;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;

/**
 * <p>Descriptions: 解析pom中NASL模型元数据配置
 */
@SupportedVersionRange("[2.14, 2.21]")
public class NaslMetaInfoCollector implements NaslCollector {

    protected NaslCollection naslCollection;

    @Override
    public boolean shouldDelete() {
        return Boolean.TRUE;
    }

    @Override
    public void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, NaslCollection naslCollection, Element element,
                              Map<String, Object> collected) {
        this.naslCollection = naslCollection;
        MetaInfo metaInfo = covertToMetaInfo(getPomMetaInfo(getPomFilePath(element)));
        validateMetaInfoIsLegal(metaInfo.getVersion());
        collectMetaInfo(collected, metaInfo);
    }

    protected String getPomFilePath(Element element) {
        // Keeps the source path up to the first "src/main" (using the platform separator) and
        // appends pom.xml; for example, /work/lib/src/main/java/a/B.java gives /work/lib/pom.xml.
        // If the path has no src/main, substringBefore returns the whole path and "pom.xml" is
        // appended to it.
        return StringUtils.substringBefore(naslCollection.getOwner(element).sourcefile.getName(), "src" + File.separator + "main") + "pom.xml";
    }

    /**
     * 获取Pom文件中的NASL模型元数据定义
     *
     * @return XML数据转换成Map定义
     */
    protected Map<String, Object> getPomMetaInfo(String pomFilePath) {
        try (FileReader reader = new FileReader(pomFilePath)) {
            // org.json turns the XML into nested JSON and keeps only the project element as a Map;
            // getJSONObject throws if there is no project element.
            return XML.toJSONObject(reader).getJSONObject("project").toMap();
        } catch (IOException e) {
            // Only IOException is wrapped here, and the cause is not attached, so the message
            // carries just the path.
            throw new IllegalStateException("Unable to parse pom file：" + pomFilePath);
        }
    }

    /**
     * 转换NASL模型元数据
     *
     * @param pomMetaInfo pom内定义的元数据
     * @return 模型元数据定义
     */
    protected MetaInfo covertToMetaInfo(Map<String, Object> pomMetaInfo) {

        MetaInfo metaInfo = new MetaInfo();

        // Each of the three properties falls back to the parent section when it is blank in the
        // project itself.
        String groupId = getRequiredPropertyFromPom(pomMetaInfo, "groupId");
        String artifactId = getRequiredPropertyFromPom(pomMetaInfo, "artifactId");
        String version = getRequiredPropertyFromPom(pomMetaInfo, "version");

        metaInfo.setExternalDependencyMap(groupId, artifactId, version);

        metaInfo.setVersion(version);
        // Hyphens become underscores, so artifactId my-lib gives the name my_lib. The title falls
        // back to the raw artifactId when the pom has no name.
        metaInfo.setName(StringUtils.replace(artifactId, "-", "_"));
        metaInfo.setTitle(pomMetaInfo.containsKey("name") ? pomMetaInfo.get("name").toString() : artifactId);
        metaInfo.setDescription(pomMetaInfo.containsKey("description") ? pomMetaInfo.get("description").toString() : "");

        return metaInfo;

    }

    protected String getRequiredPropertyFromPom(Map<String, Object> pomMetaInfo, String key) {
        // Uses the project's own value when it is present and non-blank. Otherwise it requires a
        // parent map and takes the key from it, throwing when there is no parent. If the parent
        // exists but lacks the key, the result is null.
        return StringUtils.getIfBlank(pomMetaInfo.containsKey(key) ? pomMetaInfo.get(key).toString() : "", () -> (String) Optional.ofNullable((Map<String, Object>) pomMetaInfo.get("parent")).orElseThrow(
                () -> new IllegalStateException(key + " tag not found in pom.xml.")).get(key));
    }

    protected void validateMetaInfoIsLegal(String version) {
        // Requires exactly three dot-separated numbers: the first has one or two digits, and the
        // other two are 0-99 without a leading zero. For example, 1.2.3 and 10.0.99 pass, while
        // 1.02.3, 1.2 and 1.2.3-SNAPSHOT fail.
        if (!Pattern.matches("^\\d?\\d(\\.([1-9]?\\d)){2}$", version)) {
            throw new IllegalStateException("The version number in pom.xml is invalid, the current definition is: " + version + ", the limited format is: x.y.z.");
        }
    }

    protected void collectMetaInfo(Map<String, Object> collected, Object metaInfo) {
        // Copies every field declared on the MetaInfo class and its superclasses into collected,
        // keyed by field name. computeIfAbsent keeps keys that are already present unchanged. A
        // field whose value is null, or whose read throws, yields null, which computeIfAbsent does
        // not store.
        FieldUtils.getAllFieldsList(metaInfo.getClass())
                .forEach(field -> collected.computeIfAbsent(field.getName(), k -> {
                    try {
                        return FieldUtils.readField(field, metaInfo, true);
                    } catch (Exception ignore) {
                        return null;
                    }
                }));
    }

}
