/*
 * Turns each element annotated with NaslConfiguration into a ConfigProperty during annotation
 * processing and files it in one shared Configuration stored in the collected map. resolveAndPut
 * calls initCollector first, because the later steps read the inherited element, tree and
 * naslEnvironment fields rather than their parameters. It then builds the property, validates it,
 * optionally rewrites the source's Spring value reference, and adds the property. The annotation's
 * systemScope flag picks between the "system" group and the inherited custom group, and the
 * validation, rewrite and add steps follow that same choice.
 */
package com.netease.lowcode.core.collector.v3_1;

import com.netease.lowcode.core.EnvironmentType;
import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.annotation.NaslConfiguration;
import com.netease.lowcode.core.collector.v2_17.NaslConfigurationCollector;
import com.netease.lowcode.core.collector.v2_17.SpringValueRewriter;
import com.netease.lowcode.core.nasl.configuration.ConfigProperty;
import com.netease.lowcode.core.nasl.configuration.Configuration;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;

import java.text.MessageFormat;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;

@SupportedVersionRange("[3.1, *)")
public class NaslConfigurationCollectorV31 extends NaslConfigurationCollector {
    protected final static String SYSTEM_CONFIG_GROUP = "system";
    /**
     * Accepts one or more letters, digits, underscores, dots or hyphens. For example "server.port"
     * matches and "my key" does not.
     */
    protected final static Pattern SYSTEM_CONFIG_PATTERN = Pattern.compile("^[a-zA-Z0-9_.\\-]+$");

    @Override
    public void resolveAndPut(
            final RoundEnvironment roundEnv,
            final ProcessingEnvironment processingEnv,
            final NaslCollection naslCollection,
            final Element element,
            final Map<String, Object> collected) {
        initCollector(processingEnv, naslCollection, element, collected);

        // Reusing the Configuration left by earlier elements lets the duplicate-name check see
        // properties from every field collected so far.
        final Configuration configuration = (Configuration)collected.computeIfAbsent(CONFIGURATION_MODULARITY_NAME, k -> new Configuration());
        final ConfigProperty property = this.constructConfigProperty();
        // Validation runs before rewrite and addProperty, so an illegal name throws before any
        // source is rewritten or any property is stored.
        validateConfigurationIsLegal(configuration, property);

        this.rewrite(roundEnv, processingEnv, element, property);
        this.addProperty(configuration, property);
        collected.put(CONFIGURATION_MODULARITY_NAME, configuration);
    }

    @Override
    protected ConfigProperty constructConfigProperty() {
        final ConfigProperty configProperty = new ConfigProperty();
        // The name is the annotation alias when it is not blank, else the variable name from the
        // tree; whatever validateNameIsIllegal returns becomes the stored name.
        configProperty.setName(naslEnvironment.validateNameIsIllegal(StringUtils.defaultIfBlank(element.getAnnotation(NaslConfiguration.class).alias(), tree.getName().toString())));
        configProperty.setDescription(naslEnvironment.getVariableComment(tree));

        // One value is added per EnvironmentType, in the enum's declaration order.
        for (final EnvironmentType environmentType : EnvironmentType.values()) {
            configProperty.getValues().add(this.resolveConfigProperty(environmentType));
        }

        return configProperty;
    }


    @Override
    protected void validateConfigurationIsLegal(final Configuration configuration, final ConfigProperty property) {
        // 检查是否存在同名的配置
        final NaslConfiguration naslConfiguration = element.getAnnotation(NaslConfiguration.class);
        // Duplicates are searched only in the group matching the property's scope, so a system
        // property and a custom property may share a name.
        if (IterableUtils.matchesAny(
                configuration.properties(naslConfiguration.systemScope() ? SYSTEM_CONFIG_GROUP : CUSTOM_CONFIG_GROUP),
                p -> StringUtils.equals(p.getName(), property.getName())))
            throw new IllegalStateException("There is already an property definition with the same name " + property.getName() + ".");

        // 检查所在文件是否在有名包下
        if (elements.getPackageOf(element).isUnnamed()) {
            throw new IllegalStateException("Move this file [" + element.toString() + "] to a named package.");
        }

        // Custom names are checked by the inherited validateCustomConfig; only system names are
        // held to SYSTEM_CONFIG_PATTERN.
        if (!naslConfiguration.systemScope()) {
            this.validateCustomConfig(property.getName());
            return;
        }

        if (SYSTEM_CONFIG_PATTERN.matcher(property.getName()).matches()) return;
        throw new IllegalStateException("The property name [" + property.getName() + "] is not a legal system configuration name, system configuration name need to match regular expressions: ^[a-zA-Z0-9_.\\-]+$.");

    }

    @Override
    protected void rewrite(
            final RoundEnvironment roundEnv,
            final ProcessingEnvironment processingEnv,
            final Element element,
            final ConfigProperty property)
    {
        final NaslConfiguration naslConfiguration = element.getAnnotation(NaslConfiguration.class);
        if (!naslConfiguration.rewrite()) return;
        // System-scoped properties are never rewritten, even when the rewrite flag is set.
        if (naslConfiguration.systemScope()) return;

        // The inherited REPLACEMENT template receives the library name as argument {0} and the
        // property name as argument {1}.
        new SpringValueRewriter(roundEnv, processingEnv).rewrite(
                property.getName(), MessageFormat.format(REPLACEMENT, libraryName, property.getName()));
    }

    /**
     * Stores the property in the same group that validateConfigurationIsLegal searched for
     * duplicates.
     */
    protected void addProperty(final Configuration configuration, final ConfigProperty property) {
        final NaslConfiguration naslConfiguration = element.getAnnotation(NaslConfiguration.class);
        if (naslConfiguration.systemScope()) {
            configuration.addProperty(SYSTEM_CONFIG_GROUP, property);
            return;
        }
        configuration.addProperty(CUSTOM_CONFIG_GROUP, property);
    }
}
