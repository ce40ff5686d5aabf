/*
 * Holds one Maven coordinate of group, artifact and version, settable either field by field or all
 * at once.
 */
package com.netease.lowcode.core.nasl.v3_1;

/**
 * A Maven coordinate.
 */
public class GAV {

    String groupId;

    String artifactId;

    String version;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Leaves all three fields null until the setters run.
     */
    public GAV() {
    }

    /**
     * Takes the parts in group, artifact, version order.
     */
    public GAV(String groupId, String artifactId, String version) {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
    }
}
