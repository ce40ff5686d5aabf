/*
 * Runs the annotation processor end to end. Each test writes a small Maven-style project into a
 * JUnit temporary directory and compiles its sources with the system javac. It then reads back
 * META-INF/nasl-metadata.json or loads the compiled classes by reflection. Before every run,
 * compile resets process-wide state: the chosen IDE version and the proxy structure cache. This
 * keeps several compilations in one test from seeing each other's results. Diagnostic errors and
 * exceptions thrown out of javac go into one shared list, which only assertFails empties, so every
 * deliberately failing compile must be followed by assertFails before a later check expects no
 * errors.
 */
package com.netease.lowcode.processor;

import com.netease.codewave.nasl.java.definition.error.BaseError;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.collector.v2_21.NaslProxyStructureGenerator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Value;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Compiles small libraries in a temporary project with javac, which finds the processor through
 * its service registration on the class path, as it does for a user's build.
 */
class NaslProcessorContextTest {

    private static final String LOGICS = "package demo;\n"
            + "import com.netease.lowcode.core.annotation.NaslLogic;\n"
            + "import java.util.List;\n"
            + "public class Logics {\n"
            + "  /** Reads a file. */\n"
            + "  @NaslLogic public static Long read(String fileName) throws ReadFailed { throw new ReadFailed(\"no \" + fileName); }\n"
            + "  /** Joins a text.\n   * @param text the text\n   * @return the joined text */\n"
            + "  @NaslLogic public static String join(String text, List<Long> counts) { return text + counts; }\n"
            + "}\n";
    /**
     * The checked exception thrown by read; the tests expect the processor to turn it into a proxy
     * error structure under its simple name, ReadFailed.
     */
    private static final String READ_FAILED = "package demo;\n"
            + "public class ReadFailed extends Exception { public ReadFailed(String m) { super(m); } }\n";
    /**
     * One initialized and one uninitialized public field plus a no-argument constructor; tests
     * break the constructor or the age modifier by plain string replacement, so those exact
     * substrings must stay.
     */
    private static final String PERSON = "package demo;\n"
            + "import com.netease.lowcode.core.annotation.NaslStructure;\n"
            + "@NaslStructure public class Person {\n"
            + "  /** The name. */ public String name = \"guest\";\n"
            + "  public Long age;\n"
            + "  public Person() {}\n"
            + "}\n";
    /**
     * A String.format template with three %s slots, in this order: the connector kind, the
     * annotation put on init, and the name of the tester's second parameter. An empty second
     * argument leaves the class with no creator, and anything but port in the third breaks the
     * match with init's parameters. everySupportedVersionBuilds replaces the echo text literally,
     * so that line must keep its exact wording.
     */
    private static final String CONNECTOR = "package demo;\n"
            + "import com.netease.lowcode.core.annotation.NaslConnector;\n"
            + "import java.util.List;\n"
            + "import java.util.function.Function;\n"
            + "@NaslConnector(connectorKind = \"%s\")\n"
            + "public class Mq {\n"
            + "  %s public Mq init(String host, Integer port) { return this; }\n"
            + "  @NaslConnector.Tester public final Boolean check(String host, Integer %s) { return true; }\n"
            + "  @NaslConnector.Logic public String send(String text) { return text; }\n"
            + "  @NaslConnector.Logic public <T> List<T> echo(List<T> items) { return items; }\n"
            + "  @NaslConnector.Logic public String query(String sql) throws IllegalArgumentException { return sql; }\n"
            + "  @NaslConnector.Trigger public void listen(String topic, Function<String, String> handler) {}\n"
            + "}\n";

    /**
     * Not static, so each test method gets its own directory; repeated compile calls within one
     * test overwrite files in the same tree.
     */
    @TempDir
    Path dir;

    /**
     * Filled by compile and never cleared by it; only assertFails empties it, so messages pile up
     * across compiles until checked.
     */
    private final List<String> errors = new ArrayList<>();

    /** Writes a project with the pom and the sources ("demo/A.java" -> text), compiles it and returns the metadata. */
    private JSONObject compile(String ideVersion, String version, String... pathsAndSources) throws Exception {
        // With a null ideVersion the properties block is left out entirely, so the processor falls
        // back to its own default, which the first test expects to be 3.12.
        String property = ideVersion == null ? "" : "<properties><nasl.ide.version>" + ideVersion + "</nasl.ide.version></properties>";
        // groupId com.demo and artifactId demo-lib are fixed here; the expected metadata name
        // demo_lib, the proxy package names and the rewritten placeholders all derive from this
        // artifactId.
        Files.write(dir.resolve("pom.xml"), ("<project><groupId>com.demo</groupId><artifactId>demo-lib</artifactId><version>" + version
                + "</version><name>Demo</name><description>A demo</description>" + property + "</project>").getBytes(StandardCharsets.UTF_8));
        List<File> files = new ArrayList<>();
        // pathsAndSources alternates relative path and source text, so an odd count throws
        // ArrayIndexOutOfBoundsException at pathsAndSources[i + 1]; for example ("demo/A.java", a,
        // "demo/B.java", b) visits i = 0 and i = 2.
        for (int i = 0; i < pathsAndSources.length; i += 2) {
            // A path with no directory, such as "Bad.java", lands directly in src/main/java, which
            // puts the class in the unnamed package.
            Path source = dir.resolve("src/main/java/" + pathsAndSources[i]);
            Files.createDirectories(source.getParent());
            Files.write(source, pathsAndSources[i + 1].getBytes(StandardCharsets.UTF_8));
            files.add(source.toFile());
        }
        Path classes = Files.createDirectories(dir.resolve("target/classes"));
        // Passed both as the -s output for processor-written sources and on -sourcepath, so javac
        // can resolve the generated proxy classes while compiling.
        Path generated = Files.createDirectories(dir.resolve("target/generated-sources"));
        // Each compilation starts as in a fresh javac: no version chosen, no proxy structure generated yet.
        NaslEnvironment.setNaslIdeVersion(null);
        // The cache is a private static field reached by reflection and cleared in place; renaming
        // the field or changing it from a Map makes every test fail here.
        Field structureCache = NaslProxyStructureGenerator.class.getDeclaredField("STRUCTURE_CACHE");
        structureCache.setAccessible(true);
        ((Map<?, ?>) structureCache.get(null)).clear();
        // On a runtime without the compiler module this returns null and the next call throws
        // NullPointerException.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager fileManager = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            // The whole test class path goes to javac and no -processor option is given, so
            // processor discovery depends on what that class path carries.
            List<String> options = Arrays.asList("-classpath", System.getProperty("java.class.path"),
                    "-sourcepath", dir.resolve("src/main/java") + File.pathSeparator + generated, "-d", classes.toString(), "-s", generated.toString());
            // The Boolean from call() is ignored; failures are read from the diagnostics below or
            // caught as exceptions a processor lets escape.
            javac.getTask(null, fileManager, diagnostics, options, null, fileManager.getJavaFileObjectsFromFiles(files)).call();
        } catch (RuntimeException e) {
            // Walks the whole cause chain, so a processor message wrapped by javac is still
            // recorded; a null message is kept and tolerated by assertFails.
            for (Throwable t = e; t != null; t = t.getCause()) {
                errors.add(t.getMessage());
            }
        }
        // Only ERROR diagnostics count; warnings and notes never reach the list. getMessage(null)
        // uses the default locale.
        diagnostics.getDiagnostics().stream().filter(d -> d.getKind() == Diagnostic.Kind.ERROR).forEach(d -> errors.add(d.getMessage(null)));
        File metadata = classes.resolve("META-INF/nasl-metadata.json").toFile();
        // Returns null when no metadata file was written, so failing compiles are called without
        // using their result.
        return metadata.exists() ? new JSONObject(new String(Files.readAllBytes(metadata.toPath()), StandardCharsets.UTF_8)) : null;
    }

    /**
     * Passes when any collected message contains the text as a substring, then clears the list so
     * the next compile starts empty.
     */
    private void assertFails(String message) {
        assertTrue(errors.stream().anyMatch(e -> e != null && e.contains(message)), () -> "expected [" + message + "] in " + errors);
        errors.clear();
    }

    /**
     * A new URLClassLoader per call, with the test loader as parent, so a class recompiled later
     * in the same test is read fresh from target/classes.
     */
    private Class<?> load(String className) throws Exception {
        URL[] urls = {dir.resolve("target/classes").toUri().toURL()};
        return new URLClassLoader(urls, getClass().getClassLoader()).loadClass(className);
    }

    /**
     * Maps each object in the array to String.valueOf its value for key; a missing key yields the
     * text "null" rather than an exception.
     */
    private static List<String> names(JSONArray array, String key) {
        return array.toList().stream().map(o -> String.valueOf(((Map<?, ?>) o).get(key))).collect(Collectors.toList());
    }

    private static List<String> typeNames(JSONObject typeAnnotation) {
        return names(typeAnnotation.getJSONArray("typeArguments"), "typeName");
    }

    @Test
    void ideVersionDefaultsToTheManifestAndIsBounded() throws Exception {
        // Without a pom property the metadata reports 3.12. A single-number version, one above
        // 3.12 and one below 2.21 each produce their own error message.
        assertEquals("3.12", compile(null, "1.0.0", "demo/Person.java", PERSON).getString("ideVersion"));
        compile("3", "1.0.0", "demo/Person.java", PERSON);
        assertFails("The properties of ide version in pom.xml is invalid, the current definition is: 3");
        compile("3.13", "1.0.0", "demo/Person.java", PERSON);
        assertFails("The maximum supported IDE version is 3.12");
        compile("2.20", "1.0.0", "demo/Person.java", PERSON);
        assertFails("The minimum supported IDE version is 2.21");
    }

    @Test
    void libraryInfoComesFromThePom() throws Exception {
        JSONObject metadata = compile("3.12", "1.2.3", "demo/Logics.java", LOGICS, "demo/ReadFailed.java", READ_FAILED);
        assertTrue(errors.isEmpty(), errors::toString);
        // The name comes from the artifactId with the hyphen replaced: demo-lib becomes demo_lib;
        // title and description come from the pom's name and description.
        assertEquals("demo_lib", metadata.getString("name"));
        assertEquals("Demo", metadata.getString("title"));
        assertEquals("1.2.3", metadata.getString("version"));
        assertEquals("A demo", metadata.getString("description"));
        assertEquals("extension", metadata.getString("type"));
        JSONObject maven = metadata.getJSONObject("externalDependencyMap").getJSONArray("maven").getJSONObject(0);
        assertEquals("com.demo/demo-lib/1.2.3", maven.getString("groupId") + "/" + maven.getString("artifactId") + "/" + maven.getString("version"));
        JSONObject summary = metadata.getJSONObject("summary");
        assertEquals("Demo", summary.getString("title"));
        assertEquals(Arrays.asList("read", "join"), names(summary.getJSONArray("logics"), "name"));
        // A two-part version such as 1.0 is refused; three parts such as 1.0.0 or 1.2.3 pass.
        compile("3.12", "1.0", "demo/Person.java", PERSON);
        assertFails("The version number in pom.xml is invalid, the current definition is: 1.0");
    }

    @Test
    void logicsGetUnionReturnsCompanionMethodsAndProxyErrors() throws Exception {
        JSONArray logics = compile("3.12", "1.0.0", "demo/Logics.java", LOGICS, "demo/ReadFailed.java", READ_FAILED).getJSONArray("logics");
        assertTrue(errors.isEmpty(), errors::toString);
        JSONObject read = logics.getJSONObject(0);
        JSONObject join = logics.getJSONObject(1);
        // read's return is a union of Error, the proxy for ReadFailed and Long, in that order.
        assertEquals(Arrays.asList("Error", "ReadFailed", "Long"), typeNames(read.getJSONArray("returns").getJSONObject(0).getJSONObject("typeAnnotation")));
        // The exception of read does not leak into the logic collected after it.
        assertEquals(Arrays.asList("Error", "String"), typeNames(join.getJSONArray("returns").getJSONObject(0).getJSONObject("typeAnnotation")));
        assertEquals("the joined text", join.getJSONArray("returns").getJSONObject(0).getString("description"));
        assertEquals(Arrays.asList("text", "counts"), names(join.getJSONArray("params"), "name"));
        assertEquals("List", join.getJSONArray("params").getJSONObject(1).getJSONObject("typeAnnotation").getString("typeName"));

        // The compiler info's java array is keyed by naslName, so a duplicate name would keep only
        // the last entry.
        Map<String, JSONObject> declarations = new java.util.HashMap<>();
        new JSONObject(compileInfo()).getJSONArray("java").forEach(o -> declarations.put(((JSONObject) o).getString("naslName"), (JSONObject) o));
        // The entry under the empty key holds the Java return type. For read it joins Long and the
        // fully named proxy error class with " | ".
        assertEquals("String", declarations.get("join").getJSONObject("javaTypes").getString(""));
        assertEquals("Long | com.netease.lowcode.proxy.demo_lib.nasl_proxy_error_structure.ReadFailed", declarations.get("read").getJSONObject("javaTypes").getString(""));
        assertEquals(Arrays.asList("public", "static"), declarations.get("read").getJSONArray("modifiers").toList());

        // The processor adds a static companion nasl$$enhance$$<name> with the same parameters.
        // join yields "x" + [1] = "x[1]". read returns a proxy error object instead of throwing,
        // carrying the exception message "no a.txt".
        Class<?> owner = load("demo.Logics");
        assertEquals("x[1]", owner.getMethod("nasl$$enhance$$join", String.class, List.class).invoke(null, "x", Arrays.asList(1L)));
        Object error = owner.getMethod("nasl$$enhance$$read", String.class).invoke(null, "a.txt");
        assertEquals("com.netease.lowcode.proxy.demo_lib.nasl_proxy_error_structure.ReadFailed", error.getClass().getName());
        assertEquals("no a.txt", ((BaseError) error).getErrorMsg());

        // An exception named in full in throws is caught by the companion method as well.
        compile("3.12", "1.0.0", "demo/Logics.java", LOGICS.replace("throws ReadFailed", "throws demo.ReadFailed"), "demo/ReadFailed.java", READ_FAILED);
        assertTrue(errors.isEmpty(), errors::toString);
        error = load("demo.Logics").getMethod("nasl$$enhance$$read", String.class).invoke(null, "b.txt");
        assertEquals("com.netease.lowcode.proxy.demo_lib.nasl_proxy_error_structure.ReadFailed", error.getClass().getName());
    }

    /**
     * Rereads the metadata from disk, so it reflects only the latest compile and fails if that
     * compile wrote no file.
     */
    private String compileInfo() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(dir.resolve("target/classes/META-INF/nasl-metadata.json")), StandardCharsets.UTF_8))
                .getJSONObject("compilerInfoMap").toString();
    }

    @Test
    void logicChecksFailTheBuild() throws Exception {
        // Opens package demo and class Bad; each case appends one method and the closing brace.
        String head = "package demo;\nimport com.netease.lowcode.core.annotation.NaslLogic;\npublic class Bad {\n";
        // Two logics named a fail even though their parameter types differ.
        compile("3.12", "1.0.0", "demo/Bad.java", head + "@NaslLogic public static String a(String s) { return s; }\n"
                + "@NaslLogic public static String a(Long s) { return \"\"; }\n}\n");
        assertFails("There is already an logic definition with the same name a.");
        compile("3.12", "1.0.0", "demo/Bad.java", head + "@NaslLogic public static String a(String number) { return number; }\n}\n");
        assertFails("Name [number] is reserved word, please rename.");
        // java.lang.Exception is checked, so it is refused here, while ReadFailed in LOGICS is
        // accepted.
        compile("3.12", "1.0.0", "demo/Bad.java", head + "@NaslLogic public static String a(String s) throws java.lang.Exception { return s; }\n}\n");
        assertFails("Checked exceptions is not supported");
        // An instance method needs its class annotated with @Component; a static one does not.
        compile("3.12", "1.0.0", "demo/Bad.java", head + "@NaslLogic public String a(String s) { return s; }\n}\n");
        assertFails("Method a is not static and its class isn't annotated with @Component");
        // The substring drops the first line, the package declaration, and the file sits in
        // src/main/java, so the class is in the unnamed package.
        compile("3.12", "1.0.0", "Bad.java", head.substring(head.indexOf('\n') + 1) + "@NaslLogic public static String a(String s) { return s; }\n}\n");
        assertFails("to a named package.");
        // Only that some error occurs is checked for an unsupported parameter type, not its text.
        compile("3.12", "1.0.0", "demo/Bad.java", head + "@NaslLogic public static String a(StringBuilder s) { return \"\"; }\n}\n");
        assertFalse(errors.isEmpty());
    }

    @Test
    void structuresCarryPropertiesWithDefaultValues() throws Exception {
        JSONObject person = compile("3.12", "1.0.0", "demo/Person.java", PERSON).getJSONArray("structures").getJSONObject(0);
        assertEquals("Person", person.getString("name"));
        JSONArray properties = person.getJSONArray("properties");
        assertEquals(Arrays.asList("name", "age"), names(properties, "name"));
        assertEquals("The name.", properties.getJSONObject(0).getString("description"));
        // The field initializer "guest" becomes the default value expression, while age, with no
        // initializer, gets no defaultValue key.
        assertEquals("guest", properties.getJSONObject(0).getJSONObject("defaultValue").getJSONObject("expression").getString("value"));
        assertFalse(properties.getJSONObject(1).has("defaultValue"));
        compile("3.12", "1.0.0", "demo/Person.java", PERSON.replace("public Person() {}", "public Person(String n) {}"));
        assertFails("demo.Person must contain no argument constructor.");
        compile("3.12", "1.0.0", "demo/Person.java", PERSON.replace("public Long age", "Long age"));
        assertFails("[age] must be declared as public fields.");
    }

    @Test
    void configurationFieldsGetValuesPerEnvironmentAndRewrittenPlaceholders() throws Exception {
        // greeting has a DEV default and a literal placeholder, timeout is system scoped, and
        // color builds its placeholder from the constant PREFIX.
        String settings = "package demo;\n"
                + "import com.netease.lowcode.core.EnvironmentType;\n"
                + "import com.netease.lowcode.core.annotation.Environment;\n"
                + "import com.netease.lowcode.core.annotation.NaslConfiguration;\n"
                + "import org.springframework.beans.factory.annotation.Value;\n"
                + "public class Settings {\n"
                + "  /** The greeting. */\n"
                + "  @NaslConfiguration(defaultValue = {@Environment(type = EnvironmentType.DEV, value = \"hi\")})\n"
                + "  @Value(\"${greeting}\") public String greeting;\n"
                + "  @NaslConfiguration(systemScope = true) public String timeout;\n"
                + "  static final String PREFIX = \"${\";\n"
                + "  @NaslConfiguration @Deprecated @Value(PREFIX + \"color}\") public String color;\n"
                + "}\n";
        JSONObject groups = compile("3.12", "1.0.0", "demo/Settings.java", settings).getJSONObject("configuration").getJSONObject("groups");
        JSONObject greeting = groups.getJSONArray("custom").getJSONObject(0);
        assertEquals("greeting", greeting.getString("name"));
        assertEquals("The greeting.", greeting.getString("description"));
        // One entry per environment: dev takes the declared "hi" and online, with no value given,
        // an empty string.
        assertEquals(Arrays.asList("dev=hi", "online="), greeting.getJSONArray("values").toList().stream()
                .map(o -> ((Map<?, ?>) o).get("env") + "=" + ((Map<?, ?>) o).get("value")).collect(Collectors.toList()));
        // systemScope = true moves timeout into the system group; greeting and color stay in
        // custom.
        assertEquals(Arrays.asList("timeout"), names(groups.getJSONArray("system"), "name"));
        // The placeholder in the compiled class is rewritten to extensions.<library
        // name>.custom.<field>, here with demo_lib.
        assertEquals("${extensions.demo_lib.custom.greeting}", load("demo.Settings").getField("greeting").getAnnotation(Value.class).value());
        // A placeholder built from a constant is rewritten too, and the field keeps its other annotations.
        Field color = load("demo.Settings").getField("color");
        assertEquals("${extensions.demo_lib.custom.color}", color.getAnnotation(Value.class).value());
        assertTrue(color.isAnnotationPresent(Deprecated.class));
    }

    @Test
    void connectorLibraryIsDescribedAsAConnector() throws Exception {
        // Arguments fill the template as kind mq, init marked as creator, and tester parameter
        // port, which matches init.
        JSONObject metadata = compile("3.12", "1.0.0", "demo/Mq.java", String.format(CONNECTOR, "mq", "@NaslConnector.Creator", "port"));
        assertTrue(errors.isEmpty(), errors::toString);
        assertEquals("mq", metadata.getString("connectorKind"));
        assertEquals("", metadata.getString("previewImg"));
        assertEquals("connector", metadata.getString("type"));
        assertEquals("connector", metadata.getString("subType"));
        // The connector's properties are the creator's parameters, host and port, in order.
        assertEquals(Arrays.asList("host", "port"), names(metadata.getJSONArray("properties"), "name"));
        JSONObject trigger = metadata.getJSONArray("triggers").getJSONObject(0);
        assertEquals("listen", trigger.getString("name"));
        // Only topic becomes an event property; the Function handler parameter is not listed.
        assertEquals(Arrays.asList("topic"), names(trigger.getJSONObject("triggerEvent").getJSONArray("properties"), "name"));
        JSONArray logics = metadata.getJSONArray("logics");
        assertEquals(Arrays.asList("send", "echo", "query"), names(logics, "name"));
        // echo's type variable T is reported in typeParams.
        assertEquals(Arrays.asList("T"), names(logics.getJSONObject(1).getJSONArray("typeParams"), "name"));
        // At 3.12 a connector logic's return union takes the 3.12 error types, as a plain logic's does.
        assertEquals(Arrays.asList("nasl.error.Error", "nasl.error.SystemIllegalArgumentError", "nasl.core.String"),
                logics.getJSONObject(2).getJSONArray("returns").getJSONObject(0).getJSONObject("typeAnnotation").getJSONArray("typeArguments").toList().stream()
                        .map(o -> ((Map<?, ?>) o).get("typeNamespace") + "." + ((Map<?, ?>) o).get("typeName")).collect(Collectors.toList()));
        // connectorJar takes the pom artifactId, while beanCreator and beanTester name the init
        // and check methods.
        JSONObject compilerInfo = metadata.getJSONObject("compilerInfoMap");
        assertEquals("demo-lib", compilerInfo.getJSONObject("connectorJar").getString("artifactId"));
        assertEquals("init", compilerInfo.getJSONObject("beanCreator").getString("method"));
        assertEquals("check", compilerInfo.getJSONObject("beanTester").getString("method"));
        // Each declaration carries its own method's modifiers.
        compilerInfo.getJSONArray("java").forEach(o -> assertEquals(((JSONObject) o).getString("naslName").equals("check"),
                ((JSONObject) o).getJSONArray("modifiers").toList().contains("final"), o::toString));
    }

    @Test
    void connectorChecksFailTheBuild() throws Exception {
        // An empty creator slot leaves no method with @NaslConnector.Creator, which the processor
        // rejects.
        compile("3.12", "1.0.0", "demo/Mq.java", String.format(CONNECTOR, "mq", "", "port"));
        assertFails("Only one method can add the com.netease.lowcode.core.annotation.NaslConnector$Creator annotation");
        // The kind app is refused, as is a blank one.
        compile("3.12", "1.0.0", "demo/Mq.java", String.format(CONNECTOR, "app", "@NaslConnector.Creator", "port"));
        assertFails("connector kind can not be blank or equals to app.");
        // The tester's portNumber differs from init's port, so the parameter names no longer
        // match.
        compile("3.12", "1.0.0", "demo/Mq.java", String.format(CONNECTOR, "mq", "@NaslConnector.Creator", "portNumber"));
        assertFails("Creator and tester must contain consistent parameter names.");
    }

    @Test
    void annotationsGetApplyToPropertiesSettersAndUseAnno() throws Exception {
        String audit = "package demo;\n"
                + "import com.netease.lowcode.core.annotation.NaslAnnotation;\n"
                + "/** Audits. */\n"
                + "@NaslAnnotation(applyTo = {NaslAnnotation.Component.LOGIC, NaslAnnotation.Component.ENTITY})\n"
                + "public class Audit {\n"
                + "  @NaslAnnotation.Property(title = \"Level\") public String level;\n"
                + "  @NaslAnnotation.Property(title = \"On\", defaultValue = \"true\") public Boolean enabled;\n"
                + "  public Audit() {}\n"
                + "}\n";
        // A class annotated with @NaslAnnotation is described under annotations, with applyTo
        // mapped to the names Logic and Entity.
        JSONObject annotation = compile("3.12", "1.0.0", "demo/Audit.java", audit).getJSONArray("annotations").getJSONObject(0);
        assertEquals("Audit", annotation.getString("name"));
        assertEquals(Arrays.asList("Logic", "Entity"), annotation.getJSONArray("applyTo").toList());
        JSONArray properties = annotation.getJSONArray("properties");
        // The expected order is useAnno first, then enabled, then level, which is not the field
        // declaration order.
        assertEquals(Arrays.asList("useAnno", "enabled", "level"), names(properties, "name"));
        // useAnno is not declared in Audit but still appears, with default false; enabled takes
        // its declared default "true".
        assertEquals("false", properties.getJSONObject(0).getJSONObject("defaultValue").getJSONObject("expression").getString("value"));
        assertEquals("true", properties.getJSONObject(1).getJSONObject("defaultValue").getJSONObject("expression").getString("value"));
        // level, declared with no default, gets an InputSetter setter and keeps the title Level.
        assertEquals("InputSetter", properties.getJSONObject(2).getJSONObject("setter").getString("concept"));
        assertEquals("Level", properties.getJSONObject(2).getString("title"));
        compile("3.12", "1.0.0", "demo/Audit.java", audit.replace("public String level", "String level"));
        assertFails("[level] must be declared as public fields.");
    }

    @Test
    void everySupportedVersionBuilds() throws Exception {
        // Each listed version must compile Logics, ReadFailed and Person without errors and report
        // the same version back.
        for (String version : Arrays.asList("2.21", "2.22", "3.1", "3.8", "3.12")) {
            JSONObject metadata = compile(version, "1.0.0", "demo/Logics.java", LOGICS, "demo/ReadFailed.java", READ_FAILED, "demo/Person.java", PERSON);
            assertTrue(errors.isEmpty(), () -> version + ": " + errors);
            assertEquals(version, metadata.getString("ideVersion"));
            assertEquals(Arrays.asList("read", "join"), names(metadata.getJSONArray("logics"), "name"));
            // Deletes the temporary tree deepest first, since reverse order puts children before
            // parents, then recreates the root. The next version therefore starts with no pom,
            // sources or outputs left over.
            Files.walk(dir).sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            Files.createDirectories(dir);
        }
        for (String version : Arrays.asList("3.1", "3.8")) {
            // Connectors at 3.1 and 3.8 are built with echo made non-generic over List<String>;
            // the rest of the template is unchanged.
            JSONObject metadata = compile(version, "1.0.0", "demo/Mq.java", String.format(CONNECTOR, "mq", "@NaslConnector.Creator", "port").replace("<T> List<T> echo(List<T>", "List<String> echo(List<String>"));
            assertTrue(errors.isEmpty(), () -> version + ": " + errors);
            assertEquals("connector", metadata.getString("type"));
            Files.walk(dir).sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            Files.createDirectories(dir);
        }
    }
}
