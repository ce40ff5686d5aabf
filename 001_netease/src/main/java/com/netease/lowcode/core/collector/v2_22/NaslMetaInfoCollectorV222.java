/*
 * Reads the pom file found for the element into library metadata, validates its version and passes
 * the result to collectMetaInfo. Hyphens in the artifactId become underscores in the name, so
 * "my-lib" becomes "my_lib".
 */
package com.netease.lowcode.core.collector.v2_22;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.NaslMetaInfoCollector;
import com.netease.lowcode.core.nasl.v2_22.LanguageSpecificSettingsV222;
import com.netease.lowcode.core.nasl.v2_22.MetaInfoV222;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;

@SupportedVersionRange("[2.22, 3.1)")
public class NaslMetaInfoCollectorV222 extends NaslMetaInfoCollector {

    @Override
    public void resolveAndPut(RoundEnvironment roundEnv,
                              ProcessingEnvironment env,
                              NaslCollection naslCollection,
                              Element element,
                              Map<String, Object> collected) {
        this.naslCollection = naslCollection;
        // The pom path is derived from the element, and the pom's parsed properties arrive as a
        // map from names to values.
        MetaInfoV222 metaInfo = covertToMetaInfoV222(getPomMetaInfo(getPomFilePath(element)));
        // Validation runs before anything is written into the collected map.
        validateMetaInfoIsLegal(metaInfo.getVersion());
        collectMetaInfo(collected, metaInfo);
    }

    protected MetaInfoV222 covertToMetaInfoV222(Map<String, Object> pomMetaInfo) {
        MetaInfoV222 metaInfo = new MetaInfoV222();
        // These three coordinates also identify the library as an external dependency.
        String groupId = getRequiredPropertyFromPom(pomMetaInfo, "groupId");
        String artifactId = getRequiredPropertyFromPom(pomMetaInfo, "artifactId");
        String version = getRequiredPropertyFromPom(pomMetaInfo, "version");
        metaInfo.setExternalDependencyMap(groupId, artifactId, version);
        metaInfo.setCompilerInfoMap(new LanguageSpecificSettingsV222());
        // pom.artifactId  -> meta.name
        // pom.name        -> meta.title
        // pom.version     -> meta.version
        // pom.description -> meta.description
        metaInfo.setName(StringUtils.replace(artifactId, "-", "_"));
        metaInfo.setVersion(version);
        // Without a pom name, the title falls back to the raw artifactId with its hyphens kept; a
        // missing description becomes empty.
        metaInfo.setTitle(pomMetaInfo.containsKey("name")
                ? pomMetaInfo.get("name").toString()
                : artifactId);
        metaInfo.setDescription(pomMetaInfo.containsKey("description")
                ? pomMetaInfo.get("description").toString()
                : "");

        return metaInfo;
    }


}
