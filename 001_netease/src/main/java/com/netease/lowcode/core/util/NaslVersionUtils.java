/*
 * Picks the implementation classes whose SupportedVersionRange annotation covers a version string
 * such as "3.8". The first use of Type scans the package of NaslProcessorContext and its
 * subpackages once per constant, keeping the annotated classes of one kind.
 * getClassesIgnoreNameValidate filters that list with isInRange, and getClasses narrows it further
 * by short class name. getClass and getMatchedVersionClass then require exactly one match before
 * it is instantiated. isInRange reads interval notation like "[2.21,*)" and tests each bound
 * through RANGE_OPERATOR_MAPPER and compareVersion.
 */
package com.netease.lowcode.core.util;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;

import com.netease.lowcode.core.NaslBeforeWritten;
import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.NaslProcessorContext;
import com.netease.lowcode.core.NaslTypeElementMembers;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_21.NaslProxyStructureGenerator;
import com.netease.lowcode.core.collector.v2_21.NaslUnionEnhance;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

public class NaslVersionUtils {

    private static final String CLASS_SUFFIX = ".class";
    private static final String VERSION_DELIMITER = ",";
    private static final Character[] VERSION_RANGE = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '[', ']', '(', ')', '*', '.', ','};
    private static final String[] VERSION_STARTS = {"[", "("};
    private static final String[] VERSION_ENDS = {"]", ")"};
    private static final String INVALID_VERSION_MESSAGE_PREFIX = "Invalid version range:";
    private static final String CAN_NOT_NEW_INSTANCE = "Can not new instance of ";

    /**
     * Maps each bracket to its test: "[" means value >= boundary, "(" value > boundary, "]" value
     * <= boundary and ")" value < boundary, each checking compareVersion for exactly -1, 0 or 1.
     */
    private static final Map<String, BiPredicate<String, String>> RANGE_OPERATOR_MAPPER;

    static {
        Map<String, BiPredicate<String, String>> mapper = new LinkedHashMap<>();
        mapper.put("[", (value, boundary) -> compareVersion(value, boundary) == 0 || compareVersion(value, boundary) == 1);
        mapper.put("(", (value, boundary) -> compareVersion(value, boundary) == 1);
        mapper.put("]", (value, boundary) -> compareVersion(value, boundary) == 0 || compareVersion(value, boundary) == -1);
        mapper.put(")", (value, boundary) -> compareVersion(value, boundary) == -1);
        RANGE_OPERATOR_MAPPER = Collections.unmodifiableMap(mapper);
    }

    /**
     * 获取指定类型和版本的版本对应的类。
     *
     * @param className 指定的类型的全类名
     * @param version   指定的版本
     * @param type      指定的类型
     * @param args      class实例化参数
     * @param <T>       类
     * @return 类的实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T getMatchedVersionClass(String className, String version, Type type, Object... args) {
        Class<?> clazz = getClass(className, version, type);
        // getClass throws on several matches and returns null only when none is found, so this
        // branch covers the no-match case.
        if (Objects.isNull(clazz)) {
            throw new IllegalStateException("No " + ClassUtils.getShortClassName(className) + " class corresponding to version " + version + " was found, please upgrade your nasl.ide.version config and try again.");
        }
        try {
            // ConstructorUtils picks a constructor compatible with the runtime types of args; any
            // failure, including an exception from the constructor, is rethrown as
            // IllegalArgumentException naming the class.
            return (T) ConstructorUtils.invokeConstructor(clazz, args);
        } catch (Exception e) {
            throw new IllegalArgumentException(CAN_NOT_NEW_INSTANCE + clazz.getName(), e);
        }
    }

    public static List<NaslBeforeWritten> getMatchedVersionBeforeWritten(String version) {
        // Every BEFORE_WRITTEN class whose range covers version is instantiated through its
        // no-argument constructor, with no name filter; the list keeps the scan order.
        List<Class<?>> classes = getClassesIgnoreNameValidate(version, Type.BEFORE_WRITTEN);
        return classes.stream().map(clazz -> {
            try {
                return (NaslBeforeWritten) clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException(CAN_NOT_NEW_INSTANCE + clazz.getName());
            }
        }).collect(Collectors.toList());
    }

    public static void checkAnnotationVersionIsSupported(String className, String version) {
        // The found class is not used; through getClass, a name matching several in-range
        // annotations throws there instead of here.
        Class<?> annotation = getClass(className, version, Type.ANNOTATION);
        if (Objects.isNull(annotation)) {
            throw new IllegalStateException("The current version " + version + " does not support " + className + " annotation, please upgrade your nasl.ide.version config and try again.");
        }
    }

    public static Class<?> getClass(String className, String version, Type type) {
        List<Class<?>> classes = getClasses(className, version, type);
        // Several in-range classes with a matching name are a configuration error rather than a
        // choice; an empty match yields null.
        if (CollectionUtils.size(classes) > 1) {
            throw new IllegalArgumentException("[" + className + "] matched to multiple version implementations " + classes + " from version: " + version);
        } else if (CollectionUtils.size(classes) != 1) {
            return null;
        }
        return IterableUtils.first(classes);
    }

    public static List<Class<?>> getClasses(String className, String version, Type type) {
        // The match is a case-insensitive substring test on short names, so requesting "Foo" also
        // matches a class named "NaslFooV3_8"; the package of className is ignored.
        return getClassesIgnoreNameValidate(version, type).stream().filter(clazz -> StringUtils.indexOfIgnoreCase(ClassUtils.getShortClassName(clazz), ClassUtils.getShortClassName(className), 0) >= 0).collect(Collectors.toList());
    }

    public static List<Class<?>> getClassesIgnoreNameValidate(String version, Type type) {
        // getAnnotation cannot return null here, because every Type predicate requires
        // SupportedVersionRange to be present.
        return type.getClasses().stream().filter(clazz -> isInRange(version, clazz.getAnnotation(SupportedVersionRange.class).value())).collect(Collectors.toList());
    }

    public static boolean isInRange(String value, String versionRange) {
        // Whitespace is removed first, so "[2.21, 3.8)" reads like "[2.21,3.8)"; a null or blank
        // range returns false instead of throwing.
        String range = StringUtils.deleteWhitespace(versionRange);
        if (StringUtils.isBlank(range)) {
            return false;
        }
        // The unmodified text is passed only so the error messages show what was written.
        validateVersionRange(versionRange, range);
        // split drops empty tokens, and only the first two tokens are read below.
        String[] operatorAndRange = StringUtils.split(range, VERSION_DELIMITER);
        // Trace for "[2.21,*)" with value "3.8": token "[2.21" opens with "[", a "*" in it would
        // become "0.0", and the text after the last "[" is "2.21", so 3.8 >= 2.21 holds. Token
        // "*)" ends with ")", its "*" becomes String.valueOf(Double.MAX_VALUE), and the text
        // before ")" parses to Double.MAX_VALUE, which compareVersion always reports as greater,
        // so there is no upper limit.
        return RANGE_OPERATOR_MAPPER.get(String.valueOf(operatorAndRange[0].charAt(0))).test(value, StringUtils.substringAfterLast(StringUtils.replace(operatorAndRange[0], "*", "0.0"), String.valueOf(operatorAndRange[0].charAt(0))))
                && RANGE_OPERATOR_MAPPER.get(String.valueOf(operatorAndRange[1].charAt(operatorAndRange[1].length() - 1))).test(value, StringUtils.substringBeforeLast(StringUtils.replace(operatorAndRange[1], "*", String.valueOf(Double.MAX_VALUE)), String.valueOf(operatorAndRange[1].charAt(operatorAndRange[1].length() - 1))));
    }

    /**
     * 比较版本号。
     *
     * @param value    版本
     * @param boundary 边界版本
     * @return <code>-1</code> value 小于 boundary <br/><code>0</code> value 等于 boundary <br/><code>1</code> value 大于 boundary
     */
    public static int compareVersion(String value, String boundary) {
        // The bound produced from "*" parses to Double.MAX_VALUE, so value counts as lower without
        // being parsed.
        if (NumberUtils.toDouble(boundary) == Double.MAX_VALUE) {
            return -1;
        }
        String[] valueArray = StringUtils.split(String.valueOf(value), ".");
        String[] boundaryArray = StringUtils.split(String.valueOf(boundary), ".");
        // Both strings must have exactly two dot-separated parts, major.minor; "3", "3.8.1" or a
        // null value, read as "null", throw.
        if (valueArray.length != boundaryArray.length || valueArray.length != 2) {
            throw new IllegalArgumentException("The version number is not in the correct format.");
        }
        if (NumberUtils.toDouble(valueArray[0]) > NumberUtils.toDouble(boundaryArray[0])) {
            return 1;
        } else if (NumberUtils.toDouble(valueArray[0]) < NumberUtils.toDouble(boundaryArray[0])) {
            return -1;
        }
        // The minor part is compared as a whole number, not a decimal fraction: "3.10" against
        // "3.8" compares 10 with 8 and returns 1.
        return Double.compare(NumberUtils.toDouble(valueArray[1]), NumberUtils.toDouble(boundaryArray[1]));
    }

    /**
     * 校验版本号是否合法。
     *
     * @param versionRange 版本范围表达式
     * @param range        去除空格后的 versionRange
     */
    private static void validateVersionRange(String versionRange, String range) {
        // Only these four shape checks run: allowed characters, opening bracket, closing bracket
        // and a comma. The format of each bound is left to compareVersion, which throws on
        // anything but major.minor.
        if (!StringUtils.containsOnly(range, ArrayUtils.toPrimitive(VERSION_RANGE))) {
            throw new IllegalArgumentException(INVALID_VERSION_MESSAGE_PREFIX + versionRange + ", valid characters are:" + Arrays.toString(VERSION_RANGE));
        }
        if (!StringUtils.startsWithAny(range, VERSION_STARTS)) {
            throw new IllegalArgumentException(INVALID_VERSION_MESSAGE_PREFIX + versionRange + ", range should starts with any " + Arrays.toString(VERSION_STARTS));
        }
        if (!StringUtils.endsWithAny(range, VERSION_ENDS)) {
            throw new IllegalArgumentException(INVALID_VERSION_MESSAGE_PREFIX + versionRange + ", range should ends with any " + Arrays.toString(VERSION_ENDS));
        }
        if (!StringUtils.contains(range, VERSION_DELIMITER)) {
            throw new IllegalArgumentException(INVALID_VERSION_MESSAGE_PREFIX + versionRange + ", range should delimiter with " + VERSION_DELIMITER);
        }
    }

    /**
     * 获取指定 package 下所有符合条件的 class
     *
     * @param classLoader     用于加载类的 ClassLoader
     * @param pkg             指定 package
     * @param filterPredicate 过滤条件
     * @return 符合条件的 class list
     */
    private static List<Class<?>> getClassesForPackage(ClassLoader classLoader, Package pkg, java.util.function.Predicate<Class<?>> filterPredicate) {
        String packageName = StringUtils.replace(pkg.getName(), ".", "/");
        URL resource = classLoader.getResource(packageName);
        // A package the class loader cannot find yields an empty list instead of an error.
        if (resource == null) {
            return Collections.emptyList();
        }
        try {
            // Directory classpath: subpackages are scanned recursively. The class name is the
            // absolute path from the package path (in the file system's separators) up to ".class",
            // with separators turned into dots.
            if (StringUtils.equals(resource.getProtocol(), "file")) {
                // Lists .class files in the package directory and in every subdirectory.
                @SuppressWarnings("unchecked") Collection<File> files = FileUtils.listFiles(new File(resource.toURI()), new String[]{"class"}, true);
                return files.stream()
                        .map(file -> StringUtils.substringBetween(file.getAbsolutePath(), StringUtils.substringBefore(file.getAbsolutePath(), StringUtils.replace(packageName, "/", File.separator)), CLASS_SUFFIX))
                        .map(className -> StringUtils.replace(className, File.separator, "."))
                        .map(className -> {
                            try {
                                // Loading with initialize set to true runs each class's static
                                // initializers during the scan.
                                return ClassUtils.getClass(classLoader, className, true);
                            } catch (ClassNotFoundException e) {
                                return null;
                            }
                        }).filter(Objects::nonNull).filter(filterPredicate).collect(Collectors.toList());
            } else if (StringUtils.equals(resource.getProtocol(), "jar")) {
                List<Class<?>> results = new ArrayList<>();
                // For a jar URL the file part has the form "file:/path/lib.jar!/com/..."; it is
                // URL-decoded and the text between "file:" and "!" is taken as the jar path.
                try (JarFile jarFile = new JarFile(StringUtils.defaultString(StringUtils.substringBetween(URLDecoder.decode(resource.getFile(), StandardCharsets.UTF_8.name()), "file:", "!")))) {
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        // Keeps entries with non-blank text between the package path and ".class",
                        // which includes classes in subpackages and nested classes.
                        if (StringUtils.isNotBlank(StringUtils.substringBetween(entry.getName(), packageName, CLASS_SUFFIX))) {
                            try {
                                // An entry "a/b/C.class" becomes the class name "a.b.C".
                                Class<?> clazz = ClassUtils.getClass(classLoader, StringUtils.replaceEach(entry.getName(), new String[]{"/", CLASS_SUFFIX}, new String[]{".", ""}), true);
                                if (filterPredicate.test(clazz)) {
                                    results.add(clazz);
                                }
                            } catch (ClassNotFoundException e) {
                                // As on a directory classpath, a class that fails to load is dropped alone.
                            }
                        }
                    }
                }
                return results;
            }
        } catch (Exception e) {
            // Any other failure during the scan, such as an unreadable jar or a bad URI, gives an
            // empty list; so does a protocol other than file or jar.
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }

    /**
     * nasl 相关所有 class 分类
     */
    public enum Type {

        /**
         * All six lists are built when the enum is initialized, so the first use of Type triggers
         * six package scans that differ only in the kind test. COLLECTOR keeps classes having an
         * interface that is NaslCollector or a superinterface of it.
         */
        COLLECTOR(Collections.unmodifiableList(getClassesForPackage(NaslProcessorContext.class.getClassLoader(), NaslProcessorContext.class.getPackage(), clazz -> clazz.isAnnotationPresent(SupportedVersionRange.class) && ClassUtils.getAllInterfaces(clazz).stream().anyMatch(c -> c.isAssignableFrom(NaslCollector.class))))),
        ANNOTATION(Collections.unmodifiableList(getClassesForPackage(NaslProcessorContext.class.getClassLoader(), NaslProcessorContext.class.getPackage(), clazz -> clazz.isAnnotationPresent(SupportedVersionRange.class) && clazz.isAnnotation()))),
        /**
         * TYPE_ELEMENT keeps NaslTypeElementMembers itself and any class with it among its
         * superclasses; the last two constants apply the same test to their own base classes.
         */
        TYPE_ELEMENT(Collections.unmodifiableList(getClassesForPackage(NaslProcessorContext.class.getClassLoader(), NaslProcessorContext.class.getPackage(), clazz -> clazz.isAnnotationPresent(SupportedVersionRange.class) && ListUtils.union(ClassUtils.getAllSuperclasses(clazz), Collections.singletonList(clazz)).contains(NaslTypeElementMembers.class)))),
        BEFORE_WRITTEN(Collections.unmodifiableList(getClassesForPackage(NaslProcessorContext.class.getClassLoader(), NaslProcessorContext.class.getPackage(), clazz -> clazz.isAnnotationPresent(SupportedVersionRange.class) && ClassUtils.getAllInterfaces(clazz).stream().anyMatch(c -> c.isAssignableFrom(NaslBeforeWritten.class))))),
        PROXY_STRUCTURE_GENERATOR(Collections.unmodifiableList(getClassesForPackage(NaslProcessorContext.class.getClassLoader(), NaslProcessorContext.class.getPackage(), clazz -> clazz.isAnnotationPresent(SupportedVersionRange.class) && ListUtils.union(ClassUtils.getAllSuperclasses(clazz), Collections.singletonList(clazz)).contains(NaslProxyStructureGenerator.class)))),
        UNION_ENHANCE(Collections.unmodifiableList(getClassesForPackage(NaslProcessorContext.class.getClassLoader(), NaslProcessorContext.class.getPackage(), clazz -> clazz.isAnnotationPresent(SupportedVersionRange.class) && ListUtils.union(ClassUtils.getAllSuperclasses(clazz), Collections.singletonList(clazz)).contains(NaslUnionEnhance.class))));

        private final List<Class<?>> classes;

        Type(List<Class<?>> classes) {
            this.classes = classes;
        }

        public List<Class<?>> getClasses() {
            return classes;
        }
    }
}
