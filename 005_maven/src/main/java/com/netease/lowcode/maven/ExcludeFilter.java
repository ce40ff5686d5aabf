package com.netease.lowcode.maven;

import java.util.List;

import org.apache.maven.artifact.Artifact;

/**
 * Filters the artifacts in the configured excludes list.
 */
public class ExcludeFilter extends DependencyFilter {

    public ExcludeFilter(List<FilterableDependency> excludes) {
        super(excludes);
    }

    // The filtered artifact is in the excludes list.
    @Override
    protected boolean filter(Artifact artifact) {
        for (FilterableDependency dependency: getDependencies()) {
            if(equals(artifact, dependency)) {
                return true;
            }
        }
        return false;
    }
}
