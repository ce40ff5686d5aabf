package com.netease.lowcode.maven;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.shared.artifact.filter.collection.AbstractArtifactsFilter;

/**
 * Filters artifacts against a list of configured dependencies.
 */
public abstract class DependencyFilter extends AbstractArtifactsFilter {

    private final List<FilterableDependency> dependencies;

    public DependencyFilter(List<FilterableDependency> dependencies) {
        this.dependencies = dependencies;
    }

    public List<FilterableDependency> getDependencies() {
        return dependencies;
    }

    /**
     * The artifact has the dependency's groupId and artifactId.
     */
    protected boolean equals(Artifact artifact, FilterableDependency dependency) {
        return StringUtils.equals(artifact.getGroupId(), dependency.getGroupId())
                && StringUtils.equals(artifact.getArtifactId(), dependency.getArtifactId());
    }

    /**
     * @return true if the artifact is filtered out
     */
    protected abstract boolean filter(Artifact artifact);

    /**
     * Keeps the artifacts that are not filtered out.
     */
    @Override
    public Set<Artifact> filter(Set<Artifact> artifacts) {
        Set<Artifact> result = new LinkedHashSet<>();
        for (Artifact artifact: artifacts) {
            if (!filter(artifact)) {
                result.add(artifact);
            }
        }
        return result;
    }
}
