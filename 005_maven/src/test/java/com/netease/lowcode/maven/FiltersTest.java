/*
 * Checks the artifact filters against three artifacts: two from the same group and one from
 * another group. The dependency filters match only when both groupId and artifactId are equal. The
 * groupId filter compares whole group names and reads comma-separated lists.
 */
package com.netease.lowcode.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.shared.artifact.filter.collection.ArtifactsFilter;
import org.junit.jupiter.api.Test;

class FiltersTest {

    private static final Artifact IO = artifact("commons-io", "commons-io");
    private static final Artifact LANG = artifact("org.apache.commons", "commons-lang3");
    private static final Artifact TEXT = artifact("org.apache.commons", "commons-text");
    private static final Set<Artifact> ALL = new LinkedHashSet<>(List.of(IO, LANG, TEXT));

    /**
     * The version, scope and type are fixed because the filters only look at groupId and
     * artifactId.
     */
    private static Artifact artifact(String groupId, String artifactId) {
        return new DefaultArtifact(groupId, artifactId, "1.0", "compile", "jar", null,
                new DefaultArtifactHandler("jar"));
    }

    private static FilterableDependency dependency(String groupId, String artifactId) {
        FilterableDependency dependency = new FilterableDependency();
        dependency.setGroupId(groupId);
        dependency.setArtifactId(artifactId);
        return dependency;
    }

    private static Set<Artifact> filter(ArtifactsFilter filter) throws Exception {
        return filter.filter(ALL);
    }

    @Test
    void dependencyFiltersMatchGroupIdAndArtifactId() throws Exception {
        // same artifactId in another group, or same group with another artifactId, does not match
        List<FilterableDependency> deps = List.of(dependency("org.apache.commons", "commons-lang3"),
                dependency("other", "commons-io"));
        // Only LANG matches a listed pair. The entry ("other", "commons-io") shares IO's
        // artifactId but not its group, so exclude keeps IO and TEXT, while include keeps only
        // LANG.
        assertEquals(Set.of(IO, TEXT), filter(new ExcludeFilter(deps)));
        assertEquals(Set.of(LANG), filter(new IncludeFilter(deps)));
        // The two filters behave differently on an empty list: include keeps nothing and exclude
        // keeps everything.
        assertEquals(Set.of(), filter(new IncludeFilter(List.of())));
        assertEquals(ALL, filter(new ExcludeFilter(List.of())));
    }

    @Test
    void groupIdFilterKeepsIncludedAndDropsExcludedGroups() throws Exception {
        assertEquals(Set.of(LANG, TEXT), filter(new MatchingGroupIdFilter("org.apache.commons", null)));
        // The list is split on commas and trimmed, so " x" is read as "x". IO is kept because its
        // group is not listed.
        assertEquals(Set.of(IO), filter(new MatchingGroupIdFilter(null, "org.apache.commons, x")));
        // "org.apache" is only a prefix of the commons group, and the filter does not match
        // prefixes, so nothing is kept.
        assertEquals(Set.of(), filter(new MatchingGroupIdFilter("org.apache", null)));
        assertEquals(ALL, filter(new MatchingGroupIdFilter(null, null)));
    }
}
