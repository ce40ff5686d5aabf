/*
 * Applies the shared filter's include and exclude strings to each artifact's groupId, which
 * getArtifactFeature supplies as the value to compare.
 */
package com.netease.lowcode.maven;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.shared.artifact.filter.collection.AbstractArtifactFeatureFilter;

public class MatchingGroupIdFilter extends AbstractArtifactFeatureFilter {

    public MatchingGroupIdFilter(String includes, String excludes) {
        super(includes, excludes);
    }

    @Override
    protected String getArtifactFeature(Artifact artifact) {
        return artifact.getGroupId();
    }
}
