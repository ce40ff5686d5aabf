/*
 * Gathers NASL connector metadata for version 3.12 onward, building on the V38 connector
 * collector. Connector logic methods go through an anonymous V312 logic collector whose element
 * check only demands the public modifier. The preview image comes from the NaslConnector
 * annotation. The connector kind runs the inherited resolution first. After that, only the
 * REMOTE_CONFIG kind must also carry the Refreshed annotation and directly extend
 * AbstractConfigConnector.
 */
package com.netease.lowcode.core.collector.v3_12;

import com.netease.cloud.codewave.config.connector.AbstractConfigConnector;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.annotation.NaslConnector;
import com.netease.lowcode.core.collector.v3_1.NaslLogicCollectorV31;
import com.netease.lowcode.core.collector.v3_8.NaslConnectorCollectorV38;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;
import com.sun.tools.javac.code.Symbol;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Objects;

import javax.lang.model.element.Modifier;

@SupportedVersionRange("[3.12, *)")
public class NaslConnectorCollectorV312 extends NaslConnectorCollectorV38 {

    /**
     * Kind value that turns on the extra checks in resolveConnectorKind. It is compared
     * case-sensitively, so "remote_config" skips them.
     */
    protected static final String REMOTE_CONFIG_CONNECTOR = "REMOTE_CONFIG";

    @Override
    protected NaslLogicCollectorV31 getNaslLogicCollector() {
        // Connector logic reuses the V312 logic collector and replaces only its element validation.
        return new NaslLogicCollectorV312() {

            @Override
            protected void validateElement() {
                // Requires the method's flags to include the one-element set {PUBLIC}. Other
                // modifiers, such as static, are not checked by this override.
                if (!tree.getModifiers().getFlags().containsAll(SetUtils.unmodifiableSet(Modifier.PUBLIC))) {
                    throw new IllegalStateException(MessageFormat.format(PUBLIC_METHOD_ERROR_MESSAGE, naslEnvironment.getLogicAnnotation(element)));
                }
            }
        };
    }

    @Override
    protected void resolveConnectorImage(Map<String, Object> collected) {
        // Stores the annotation's previewImage attribute under the "previewImg" key, overwriting
        // any earlier value for that key.
        collected.put("previewImg", element.getAnnotation(NaslConnector.class).previewImage());
    }

    @Override
    protected void resolveConnectorKind(Map<String, Object> collected) {
        // The inherited resolution runs before the early return, so its entries are written for
        // every connector kind.
        super.resolveConnectorKind(collected);
        String connectorKind = element.getAnnotation(NaslConnector.class).connectorKind();
        if (!StringUtils.equals(REMOTE_CONFIG_CONNECTOR, connectorKind)) {
            return;
        }
        if (Objects.isNull(element.getAnnotation(NaslConnector.Refreshed.class))) {
            throw new IllegalStateException(
                    "The connector kind is REMOTE_CONFIG, but the class is not annotated with @NaslConnector.Refreshed");
        }
        // Compares only the direct superclass by qualified name, so a class extending a subclass
        // of AbstractConfigConnector is rejected. The cast assumes the element is a javac
        // ClassSymbol.
        if (!StringUtils.equals(((Symbol.ClassSymbol) element).getSuperclass().tsym.toString(), AbstractConfigConnector.class.getName())) {
            throw new IllegalStateException(
                    "The connector kind is REMOTE_CONFIG, but the class does not inherit from AbstractConfigConnector");
        }
    }

}
