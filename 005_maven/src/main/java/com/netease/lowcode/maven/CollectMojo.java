/*
 * Maven goal that runs after the project's test-scope dependencies are resolved. It hands the
 * resolver, session and absolute target directory to DependencyCollector, which copies the
 * dependencies into that directory. It then passes the project's artifacts through an exclude
 * filter, an include filter and a groupId filter. Each kept artifact is logged with its
 * repository-layout path, or warned about when the collector's artifact map has no entry for that
 * path.
 */
package com.netease.lowcode.maven;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.ProjectDependenciesResolver;
import org.apache.maven.shared.artifact.filter.collection.ArtifactFilterException;
import org.apache.maven.shared.artifact.filter.collection.FilterArtifacts;
import org.eclipse.aether.RepositorySystem;

/**
 * Resolves all dependencies of the project into a local directory laid out as a repository,
 * and lists the relative paths of the dependencies that pass the filters.
 */
@Mojo(name = "collect", requiresDependencyResolution = ResolutionScope.TEST, threadSafe = true)
public class CollectMojo extends AbstractMojo {

    /**
     * Injected by Maven from the running build and not settable in configuration.
     */
    @Parameter(defaultValue = "${project}", readonly = true, required = true)
    private MavenProject project;

    @Parameter(defaultValue = "${session}", readonly = true, required = true)
    private MavenSession session;

    /**
     * Injected by the Maven container and passed on to DependencyCollector.
     */
    @Component
    private ProjectDependenciesResolver projectDependenciesResolver;

    @Component
    private RepositorySystem repoSystem;

    /** The directory the dependencies are resolved into. */
    @Parameter(property = "localDirectory", defaultValue = "${project.build.directory}/dependency-repository")
    private File localDirectory;

    /** When set, only these dependencies (groupId and artifactId) are kept. */
    @Parameter
    private List<FilterableDependency> includes;

    /** These dependencies (groupId and artifactId) are left out. */
    @Parameter
    private List<FilterableDependency> excludes;

    /** Comma separated groupIds to keep. */
    @Parameter(property = "includeGroupIds")
    private String includeGroupIds;

    /** Comma separated groupIds to leave out. */
    @Parameter(property = "excludeGroupIds")
    private String excludeGroupIds;

    @Override
    public void execute() throws MojoExecutionException {
        DependencyCollector collector = new DependencyCollector(projectDependenciesResolver, session,
                localDirectory.getAbsolutePath(), getLog());
        collector.collect(project, repoSystem);

        FilterArtifacts filters = new FilterArtifacts();
        // Filters are applied in the order they are added, each working on what the previous one
        // kept.
        if (excludes != null) {
            filters.addFilter(new ExcludeFilter(excludes));
        }
        // An empty includes list is skipped on purpose: IncludeFilter with an empty list keeps
        // nothing, so adding it would drop every artifact.
        if (includes != null && !includes.isEmpty()) {
            filters.addFilter(new IncludeFilter(includes));
        }
        // Always added. With both groupId settings null it keeps everything, so leaving them unset
        // changes nothing.
        filters.addFilter(new MatchingGroupIdFilter(includeGroupIds, excludeGroupIds));
        Set<Artifact> kept;
        try {
            kept = filters.filter(project.getArtifacts());
        } catch (ArtifactFilterException e) {
            // The filter's checked exception is rethrown as a MojoExecutionException so Maven
            // reports it as a build failure with the same message.
            throw new MojoExecutionException(e.getMessage(), e);
        }

        Map<String, File> mapper = collector.getArtifactMapper();
        getLog().info("Dependencies collected in " + localDirectory + ":");
        for (Artifact artifact: kept) {
            // pathOf returns the repository-layout path with '/' separators. These are converted
            // to the platform separator so the path can be looked up in the collector's map.
            String path = session.getLocalRepository().pathOf(artifact).replace('/', File.separatorChar);
            if (mapper.containsKey(path)) {
                getLog().info("  " + path);
            } else {
                getLog().warn("  " + path + " was not collected");
            }
        }
    }
}
