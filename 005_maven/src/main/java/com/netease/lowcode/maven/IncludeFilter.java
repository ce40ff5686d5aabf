package com.netease.lowcode.maven;

import java.util.List;

import org.apache.maven.artifact.Artifact;

/**
 * Filters the artifacts not in the configure includes list.
 */
public class IncludeFilter extends DependencyFilter {

    public IncludeFilter(List<FilterableDependency> includes) {
        super(includes);
    }

    /**
     * The filtered artifact is not matched with any include dependency
     * @param artifact to be checked
     */
    @Override
    protected boolean filter(Artifact artifact) {
        for (FilterableDependency dependency: getDependencies()) {
            if(equals(artifact, dependency)) {
                return false;
            }
        }
        return true;
    }
}
