/*
 * Checks and describes logic methods for versions 3.3 up to but not including 3.4, building on the
 * 3.1 collector. validateElement runs the visibility and static checks before a method is
 * accepted. constructJavaDeclaration takes the parent's declaration and adds the method's
 * modifiers to it.
 */
package com.netease.lowcode.core.collector.v3_3;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v3_1.NaslLogicCollectorV31;
import com.netease.lowcode.core.nasl.v2_22.JavaDeclarationV222;
import org.apache.commons.collections4.SetUtils;
import com.sun.source.tree.MethodTree;

import java.util.Set;
import java.util.stream.Collectors;

import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.util.Elements;

@SupportedVersionRange("[3.3, 3.4)")
public class NaslLogicCollectorV33 extends NaslLogicCollectorV31 {

    /**
     * Matched against the fully qualified name of each annotation placed directly on the enclosing
     * class, so an annotation that only carries one of these as a meta-annotation does not count.
     */
    public static final Set<String> COMPONENT_TYPE_NAMES = SetUtils.unmodifiableSet(
        "org.springframework.stereotype.Component", "org.springframework.stereotype.Service",
        "org.springframework.context.annotation.Configuration");

    @Override
    protected void validateElement() {
        // A one-element set makes containsAll the same as requiring the PUBLIC flag on the method
        // tree.
        if (!tree.getModifiers().getFlags().containsAll(SetUtils.unmodifiableSet(Modifier.PUBLIC))) {
            throw new IllegalStateException(naslEnvironment.getLogicAnnotation(element) + " must be marked on public methods.");
        }
        Set<Modifier> modifiers = element.getModifiers();
        // Static methods skip the class check; an instance method passes only if its enclosing
        // class carries one of COMPONENT_TYPE_NAMES, e.g. @Service passes and a plain class
        // throws, whatever the message says.
        if (!modifiers.contains(Modifier.STATIC) && element.getEnclosingElement().getAnnotationMirrors().stream().noneMatch(annotationMirror -> COMPONENT_TYPE_NAMES.contains(annotationMirror.getAnnotationType().toString()))) {
            throw new IllegalStateException("Method " + element.getSimpleName() + " is not static and its class isn't annotated with @Component");
        }
    }


    @Override
    public JavaDeclarationV222 constructJavaDeclaration(Elements elements, String concept,
        String logicName,
        Element methodElement, MethodTree method) {
        // Modifier.toString yields the lowercase keywords, so a public static method records
        // ["public", "static"].
        return super.constructJavaDeclaration(elements, concept, logicName, methodElement,
            method).setModifiers(
            methodElement.getModifiers().stream().map(Modifier::toString).collect(
                Collectors.toList()));
    }

}
