/*
 * Builds the connector collector for versions 3.8 up to but not including 3.12, swapping in a
 * logic collector whose element check rejects anything not marked public.
 */
package com.netease.lowcode.core.collector.v3_8;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v3_1.NaslConnectorCollector;
import com.netease.lowcode.core.collector.v3_1.NaslLogicCollectorV31;
import org.apache.commons.collections4.SetUtils;

import java.text.MessageFormat;

import javax.lang.model.element.Modifier;

@SupportedVersionRange("[3.8, 3.12)")
public class NaslConnectorCollectorV38 extends NaslConnectorCollector {

    @Override
    protected NaslLogicCollectorV31 getNaslLogicCollector() {
        return new NaslLogicCollectorV38() {

            @Override
            protected void validateElement() {
                // PUBLIC is wrapped in a one-element set, so the check passes whenever the
                // modifier flags include public, whatever other modifiers such as static sit
                // beside it.
                if (!tree.getModifiers().getFlags().containsAll(SetUtils.unmodifiableSet(Modifier.PUBLIC))) {
                    // The error message is filled with the logic annotation that the environment
                    // finds for the element.
                    throw new IllegalStateException(MessageFormat.format(PUBLIC_METHOD_ERROR_MESSAGE, naslEnvironment.getLogicAnnotation(element)));
                }
            }
        };
    }
}
