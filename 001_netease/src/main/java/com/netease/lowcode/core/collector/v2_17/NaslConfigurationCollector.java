/*
 * Turns each field marked with NaslConfiguration into a custom configuration property and adds it
 * to the Configuration kept in the collected map under "configuration". For each field,
 * initCollector first loads per-element state into instance fields that the later steps read, so
 * an instance handles one element at a time. The property gets the field's name, its comment as
 * description, and one value per EnvironmentType taken from the annotation defaults. It is checked
 * for duplicate or illegal names before any @Value placeholders are rewritten and before it joins
 * the "custom" group.
 */
package com.netease.lowcode.core.collector.v2_17;

import com.netease.lowcode.core.EnvironmentType;
import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.annotation.Environment;
import com.netease.lowcode.core.annotation.NaslConfiguration;
import com.netease.lowcode.core.nasl.configuration.ConfigProperty;
import com.netease.lowcode.core.nasl.configuration.ConfigPropertyValue;
import com.netease.lowcode.core.nasl.configuration.Configuration;
import org.apache.commons.collections4.IterableUtils;
import com.netease.lowcode.core.util.MapUtils;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.Trees;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.util.Elements;

/**
 * NaslConfiguration 标记的自定义配置类收集
 *
 */
@SupportedVersionRange(value = "[2.17, 3.1)")
public class NaslConfigurationCollector implements NaslCollector {

    protected static final String CONFIGURATION_MODULARITY_NAME = "configuration";
    /**
     * Key that rewritten placeholders point to; with library "demo" and property "timeout" it
     * formats to "extensions.demo.custom.timeout".
     */
    protected static final String REPLACEMENT = "extensions.{0}.custom.{1}";

    protected static final String CUSTOM_CONFIG_GROUP = "custom";

    protected String libraryName;
    protected Trees trees;
    protected VariableTree tree;
    protected Elements elements;
    protected Element element;
    protected NaslEnvironment naslEnvironment;

    @Override
    public void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, NaslCollection naslCollection, Element element, Map<String, Object> collected) {
        initCollector(processingEnv, naslCollection, element, collected);
        // Reuses the Configuration left by fields processed earlier with the same collected map,
        // so they share one "custom" group and its duplicate check.
        Configuration configuration = (Configuration) collected.computeIfAbsent(CONFIGURATION_MODULARITY_NAME, k -> new Configuration());
        ConfigProperty property = constructConfigProperty();
        // Validation runs before rewrite and addProperty, so a duplicate or badly named property
        // throws without touching any source tree or the group.
        validateConfigurationIsLegal(configuration, property);
        rewrite(roundEnv, processingEnv, element, property);
        configuration.addProperty(CUSTOM_CONFIG_GROUP, property);
        collected.put(CONFIGURATION_MODULARITY_NAME, configuration);
    }

    @Override
    public boolean isSupportElement(Element element) {
        // Limits the collector to fields, which keeps the VariableTree cast in initCollector
        // valid.
        return element.getKind() == ElementKind.FIELD;
    }

    protected void initCollector(ProcessingEnvironment processingEnv, NaslCollection naslCollection, Element element, Map<String, Object> collected) {
        elements = processingEnv.getElementUtils();
        trees = Trees.instance(processingEnv);
        tree = (VariableTree) trees.getTree(element);
        this.element = element;
        naslEnvironment = naslCollection.getNaslEnvironment();
        // The library name comes from the "name" entry already in the collected map and becomes
        // the first argument of REPLACEMENT.
        libraryName = MapUtils.getString(collected, "name");
        naslCollection.markAsProcessed(element);
    }

    protected ConfigProperty constructConfigProperty() {
        ConfigProperty configProperty = new ConfigProperty();
        configProperty.setName(naslEnvironment.validateNameIsIllegal(tree.getName().toString()));
        configProperty.setDescription(naslEnvironment.getVariableComment(tree));
        // Walks every EnvironmentType, so the property carries one value per environment, empty
        // where the annotation gives none.
        for (EnvironmentType environmentType : EnvironmentType.values()) {
            configProperty.getValues().add(resolveConfigProperty(environmentType));
        }
        return configProperty;
    }

    protected ConfigPropertyValue resolveConfigProperty(EnvironmentType environmentType) {
        ConfigPropertyValue value = new ConfigPropertyValue();
        value.setEnv(environmentType.getEnv());
        value.setValue(resolveDefaultValue(environmentType));
        return value;
    }

    private String resolveDefaultValue(EnvironmentType environmentType) {
        NaslConfiguration annotation = element.getAnnotation(NaslConfiguration.class);
        // Two defaults with the same environment type throw; a type with no default yields the
        // empty string below.
        if (Arrays.stream(annotation.defaultValue()).filter(environment -> environment.type() == environmentType).count() > 1) {
            throw new IllegalArgumentException(MessageFormat.format("A configuration containing two identical environment of {0}.", environmentType.getEnv()));
        }
        return Arrays.stream(annotation.defaultValue())
                .filter(environment -> environment.type() == environmentType)
                .map(Environment::value)
                .findFirst()
                .orElse("");
    }

    protected void rewrite(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, Element element, ConfigProperty property) {
        // Rewriting happens only when the field's annotation sets its rewrite flag.
        if (!element.getAnnotation(NaslConfiguration.class).rewrite()) {
            return;
        }
        SpringValueRewriter springValueRewriter = new SpringValueRewriter(roundEnv, processingEnv);
        // Placeholders naming the property, as in "${timeout}", are pointed at the library-scoped
        // key built from REPLACEMENT.
        springValueRewriter.rewrite(property.getName(), MessageFormat.format(REPLACEMENT, this.libraryName, property.getName()));
    }

    protected void validateConfigurationIsLegal(Configuration configuration, ConfigProperty property) {
        // Names are compared exactly within the "custom" group, so a second field named "timeout"
        // in the same configuration throws here.
        if (IterableUtils.matchesAny(configuration.properties(CUSTOM_CONFIG_GROUP), p -> StringUtils.equals(p.getName(), property.getName()))) {
            throw new IllegalStateException("There is already an property definition with the same name " + property.getName() + ".");
        }
        validateCustomConfig(property.getName());
        if (elements.getPackageOf(element).isUnnamed()) {
            throw new IllegalStateException("Move this file [" + element.toString() + "] to a named package.");
        }
    }

    protected void validateCustomConfig(String name) {
        // The name becomes the last segment of the REPLACEMENT key, where a dot would add another
        // level; "max.size", "max-size" and "max_size" all throw, while "maxSize" passes.
        if (StringUtils.contains(name, ".")) {
            throw new IllegalStateException("The configuration name cannot contain '.'.");
        }

        if (StringUtils.contains(name, "-")) {
            throw new IllegalStateException("The configuration name cannot contain '-'.");
        }

        if (StringUtils.contains(name, "_")) {
            throw new IllegalStateException("The configuration name cannot contain '_'.");
        }
    }
}
