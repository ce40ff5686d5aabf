package com.netease.lowcode.maven;

/**
 * A dependency named in the plugin configuration by groupId and artifactId.
 */
public class FilterableDependency {

    private String groupId;

    private String artifactId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }
}
