/*
 * Turns each field annotated with NaslConfiguration into a configuration property and adds it to
 * the shared Configuration stored under the "configuration" key of the collected map. For each
 * field, resolveAndPut first fills the instance fields from the processing environment, and every
 * helper then reads the current field from that state, so one instance handles one field at a
 * time. The property gets the field name and comment plus one value per EnvironmentType. It is
 * then checked for duplicate names and for the unnamed package. When the annotation asks for it,
 * Spring @Value expressions naming the property are rewritten through SpringValueRewriter before
 * the property is stored.
 */
package com.netease.lowcode.core.collector;

import com.netease.lowcode.core.EnvironmentType;
import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.annotation.Environment;
import com.netease.lowcode.core.annotation.NaslConfiguration;
import com.netease.lowcode.core.nasl.configuration.ConfigProperty;
import com.netease.lowcode.core.nasl.configuration.ConfigPropertyValue;
import com.netease.lowcode.core.nasl.configuration.Configuration;
import com.netease.lowcode.core.rewrite.SpringValueRewriter;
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
 * 配置类收集器
 */
public class NaslConfigurationCollector implements NaslCollector {

    private static final String CONFIGURATION_MODULARITY_NAME = "configuration";

    private static final String REPLACEMENT = "extensions.{0}.{1}";

    /**
     * Read from the "name" entry of the collected map in initCollector and used only to build the
     * rewrite key.
     */
    String libraryName;

    Trees trees;

    VariableTree tree;

    Elements elements;

    Element element;

    NaslEnvironment naslEnvironment;

    @Override
    public void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv,
                              NaslCollection naslCollection, Element element, Map<String, Object> collected) {
        // 基础数据处理
        this.initCollector(processingEnv, naslCollection, element, collected);

        // The configuration is put back under the same key at the end, so a newly created one is
        // kept and later fields add to it.
        Configuration configuration = (Configuration) MapUtils.getObject(collected, CONFIGURATION_MODULARITY_NAME, new Configuration());
        ConfigProperty property = this.constructConfigProperty();
        // Validation runs before the rewrite and before addProperty, so a duplicate name or an
        // unnamed package throws before any syntax tree or the configuration is changed.
        this.validateConfigurationIsLegal(configuration, property);

        // try to rewrite.
        this.rewrite(roundEnv, processingEnv, element, property);

        configuration.addProperty(property);
        // 刷新
        collected.put(CONFIGURATION_MODULARITY_NAME, configuration);
    }

    @Override
    public boolean isSupportElement(Element element) {
        // Limiting support to fields is what lets initCollector cast the tree to VariableTree.
        return element.getKind() == ElementKind.FIELD;
    }

    /**
     * 初始化收集器
     *
     * @param processingEnv
     * @param naslCollection
     * @param element
     * @param collected
     */
    private void initCollector(ProcessingEnvironment processingEnv, NaslCollection naslCollection, Element element, Map<String, Object> collected){
        // These fields are overwritten for every processed field and read by all other helpers, so
        // this must run before any of them.
        this.elements = processingEnv.getElementUtils();
        this.trees = Trees.instance(processingEnv);
        this.tree = (VariableTree) this.trees.getTree(element);
        this.element = element;

        this.naslEnvironment = naslCollection.getNaslEnvironment();

        this.libraryName = MapUtils.getString(collected, "name");
    }

    /**
     * 组装解析后的NASL配置对象
     *
     * @return 配置模型
     */
    private ConfigProperty constructConfigProperty() {
        ConfigProperty configProperty = new ConfigProperty();
        configProperty.setName(
                this.naslEnvironment.validateNameIsIllegal(this.tree.getName().toString())
        );
        configProperty.setDescription(this.naslEnvironment.getVariableComment(this.tree));

        // resolve all value of each environment.
        for (EnvironmentType environmentType : EnvironmentType.values()) {
            // Adds one value per EnvironmentType constant, even when the annotation gives none for
            // that environment.
            configProperty.getValues().add(this.resolveConfigProperty(environmentType));
        }

        return configProperty;
    }

    /**
     * 解析属性值(In each Environment.)
     *
     * @param environmentType 环境类型
     * @return 配置对象
     */
    private ConfigPropertyValue resolveConfigProperty(EnvironmentType environmentType) {
        ConfigPropertyValue value = new ConfigPropertyValue();
        value.setEnv(environmentType.getEnv());
        value.setValue(this.resolveDefaultValue(environmentType));
        return value;
    }

    /**
     * 收集默认值
     *
     * @param environmentType 环境类型
     * @return 例如, 对应开发环境值为dev, 生产环境值为prod.
     */
    private String resolveDefaultValue(EnvironmentType environmentType) {
        NaslConfiguration annotation = this.element.getAnnotation(NaslConfiguration.class);
        // Two entries for the same environment, for example two dev values, are rejected instead
        // of one being picked silently.
        if(Arrays.stream(annotation.defaultValue())
                .filter(environment -> environment.type() == environmentType).count() > 1){
            throw new IllegalArgumentException(
                    MessageFormat.format("A configuration containing two identical environment of {0}.", environmentType.getEnv())
            );

        }

        // An environment missing from defaultValue yields an empty string: with only a dev entry
        // "a", dev gets "a" and every other type gets "".
        return Arrays.stream(annotation.defaultValue())
                .filter(environment -> environment.type() == environmentType)
                .map(Environment::value)
                .findFirst()
                .orElse("");
    }

    /**
     * 重写配置声明
     *
     * @param roundEnv
     * @param processingEnv
     * @param element
     * @param property
     */
    private void rewrite(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, Element element, ConfigProperty property) {
        NaslConfiguration annotation = element.getAnnotation(NaslConfiguration.class);
        // When rewrite is false the property is still collected; only the @Value expressions stay
        // as written.
        if(!annotation.rewrite()){
            return;
        }

        // The target is the property name, so any @Value field in this round whose expression
        // references that name is rewritten, not only this field.
        new SpringValueRewriter().rewrite(roundEnv, processingEnv, property.getName(), MessageFormat.format(REPLACEMENT, this.libraryName, property.getName()));
    }

    /**
     * 校验配置文件
     *
     * @param configuration
     * @param property
     */
    private void validateConfigurationIsLegal(Configuration configuration, ConfigProperty property) {
        // Names are compared exactly, and case matters, against the properties collected from
        // earlier fields.
        if(IterableUtils.matchesAny(configuration.properties(), p -> StringUtils.equals(p.getName(), property.getName()))){
            throw new IllegalStateException("There is already an property definition with the same name " + property.getName() + ".");
        }

        if(this.elements.getPackageOf(element).isUnnamed()){
            throw new IllegalStateException("Move this file [" + element.toString() + "] to a named package.");
        }

    }


}
