/*
 * Resolves a project's full dependency graph through a dedicated repository session whose local
 * repository is localDirectory, so the resolved jars and poms are written there, then indexes that
 * directory. collect must run before getArtifactMapper, which scans the directory on disk rather
 * than using the resolution result. Both repository lists are rewritten so the session's local
 * repository comes first, and resolution errors are only logged.
 */
package com.netease.lowcode.maven;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.DefaultDependencyResolutionRequest;
import org.apache.maven.project.DependencyResolutionRequest;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.ProjectDependenciesResolver;
import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.repository.LocalRepository;

/**
 * Resolve all artifacts and store them to a map with relative path as key
 */
public class DependencyCollector {

    ProjectDependenciesResolver projectDependenciesResolver;
    MavenSession session;
    String localDirectory;
    Log log;

    /**
     * Keyed by path relative to localDirectory and filled only by getArtifactMapper; it is never
     * cleared, so repeated calls re-put the same keys and keep entries for deleted files.
     */
    Map<String, File> artifactMap = new HashMap<>();

    public DependencyCollector(ProjectDependenciesResolver projectDependenciesResolver,
                               MavenSession session, String localDirectory, Log log) {
        this.projectDependenciesResolver = projectDependenciesResolver;
        this.session = session;
        this.localDirectory = localDirectory;
        this.log = log;
    }

    public void collect(MavenProject project, RepositorySystem repoSystem)  {

        // Built outside the try, so a failure here reaches the caller instead of being logged.
        DefaultRepositorySystemSession localSession = getLocalSession(repoSystem);
        try {
            // copy project to avoid affecting the original object
            MavenProject mavenProject = new MavenProject(project);

            mavenProject.setRemoteArtifactRepositories(
                    setLocalRepositoryAtFirst(mavenProject.getRemoteArtifactRepositories()));
            mavenProject.setPluginArtifactRepositories(
                    setLocalRepositoryAtFirst(mavenProject.getPluginArtifactRepositories()));

            // resolve all dependencies
            DependencyResolutionRequest request = new DefaultDependencyResolutionRequest();
            request.setMavenProject(mavenProject);
            request.setRepositorySession(localSession);
            // The returned result is discarded; what matters is that the resolver stores artifacts
            // in localDirectory through localSession.
            projectDependenciesResolver.resolve(request);
        } catch (Exception e) {
            // Any failure, including the reordering on an empty repository list, becomes a
            // warning, and getArtifactMapper then indexes whatever is already on disk.
            if(log.isWarnEnabled()) {
                log.warn(e.getMessage());
            }
        }

    }

    public Map<String, File> getArtifactMapper() {
        Collection<File> files = FileUtils.listFiles(new File(localDirectory), new String[] {"jar", "pom"}, true);
        for (File file: files) {
            // For localDirectory /tmp/repo and file /tmp/repo/org/x/1.0/x-1.0.jar the key is
            // org/x/1.0/x-1.0.jar.
            artifactMap.put(StringUtils.substringAfter(file.getAbsolutePath(), localDirectory+ File.separator), file);
        }
        return artifactMap;
    }

    /**
     * Create local RepositorySession which is able to resolve all artifacts into
     * a local directory verifying checksums and ignoring update, with verbose conflict resolution
     */
    private DefaultRepositorySystemSession getLocalSession(RepositorySystem repoSystem) {
        // disable artifact updating
        DefaultRepositorySystemSession localSession = MavenRepositorySystemUtils.newSession()
                .setChecksumPolicy("fail")
                .setUpdatePolicy("never");
        // Verbose modes keep conflict losers and managed nodes in the dependency graph instead of
        // pruning them.
        localSession.setConfigProperty("aether.conflictResolver.verbose", true);
        localSession.setConfigProperty("aether.dependencyManager.verbose", true);
        localSession.setLocalRepositoryManager(repoSystem.newLocalRepositoryManager(localSession,
                new LocalRepository(localDirectory)));
        return localSession;
    }

    /**
     * Set local repository at first, moving the former first repository to the end
     * @param repos ArtifactRepository list
     */
    private List<ArtifactRepository> setLocalRepositoryAtFirst(List<ArtifactRepository> repos) {
        List<ArtifactRepository> repoWithLocal = new ArrayList<ArtifactRepository>(repos);
        // set places the local repository at index 0 and returns the old first entry, which add
        // appends: [A, B, C] becomes [L, B, C, A]; an empty list makes set throw
        // IndexOutOfBoundsException.
        repoWithLocal.add(repoWithLocal.set(0, session.getProjectBuildingRequest().getLocalRepository()));
        return repoWithLocal;
    }
}
