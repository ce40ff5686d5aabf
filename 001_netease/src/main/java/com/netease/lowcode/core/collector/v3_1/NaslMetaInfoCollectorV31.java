/*
 * Builds the library's meta information from its pom file, validates the version, and hands the
 * result to collectMetaInfo, which writes it into the collected map.
 */
package com.netease.lowcode.core.collector.v3_1;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_22.NaslMetaInfoCollectorV222;
import com.netease.lowcode.core.nasl.v3_1.LanguageSpecificSettingsV31;
import com.netease.lowcode.core.nasl.v3_1.MetaInfoV31;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;

@SupportedVersionRange("[3.1, *)")
public class NaslMetaInfoCollectorV31 extends NaslMetaInfoCollectorV222 {

    @Override
    public void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, NaslCollection naslCollection, Element element, Map<String, Object> collected) {
        this.naslCollection = naslCollection;
        // The pom path is located from the element being processed, and the version is validated
        // before anything is collected.
        MetaInfoV31 metaInfo = covertToMetaInfoV31(getPomMetaInfo(naslCollection.getPomFilePath(element)));
        validateMetaInfoIsLegal(metaInfo.getVersion());
        collectMetaInfo(collected, metaInfo);
    }

    protected MetaInfoV31 covertToMetaInfoV31(Map<String, Object> pomMetaInfo) {
        MetaInfoV31 metaInfo = new MetaInfoV31();
        // groupId, artifactId and version are required pom properties; they also become the
        // external dependency coordinates.
        String groupId = getRequiredPropertyFromPom(pomMetaInfo, "groupId");
        String artifactId = getRequiredPropertyFromPom(pomMetaInfo, "artifactId");
        String version = getRequiredPropertyFromPom(pomMetaInfo, "version");
        metaInfo.setExternalDependencyMap(groupId, artifactId, version);
        metaInfo.setCompilerInfoMap(new LanguageSpecificSettingsV31());
        // The name is the artifactId with hyphens turned into underscores, so
        // "demo-http-connector" becomes "demo_http_connector". The title falls back to the
        // artifactId when the pom has no name, and the description falls back to an empty string.
        metaInfo.setName(StringUtils.replace(artifactId, "-", "_"));
        metaInfo.setVersion(version);
        metaInfo.setTitle(pomMetaInfo.containsKey("name") ? pomMetaInfo.get("name").toString() : artifactId);
        metaInfo.setDescription(pomMetaInfo.containsKey("description") ? pomMetaInfo.get("description").toString() : "");
        return metaInfo;
    }
}
