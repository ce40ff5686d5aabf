/*
 * An annotation processor that hands every annotated element of each round to a NaslCollection and
 * writes the collected data once, in the final round. When the processing environment is wrapped
 * by the IntelliJ build process, init sets partiallyCompiled and skips setup, and process then
 * does nothing.
 */
package com.netease.lowcode.core;

import org.apache.commons.collections4.SetUtils;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

/**
 * With "*", process runs every round for whatever annotations are present. Returning false leaves
 * them claimable by other processors.
 */
@SupportedAnnotationTypes("*")
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class NaslProcessorContext extends AbstractProcessor {
    private NaslCollection naslCollection;
    private Messager messager;

    /**
     * When true, messager and naslCollection stay null, so process must return before touching
     * them.
     */
    private boolean partiallyCompiled;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        if (isJetbrainsWrappedProcessing(ProcessingEnvironment.class, processingEnv)) {
            partiallyCompiled = true;
            return;
        }
        this.messager = processingEnv.getMessager();
        this.naslCollection = new NaslCollection(processingEnv);
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        if (partiallyCompiled) {
            return false;
        }
        // An element carrying several annotations is passed to processElement once per annotation.
        SetUtils.emptyIfNull(annotations).forEach(annotation -> {
            for (Element element : roundEnv.getElementsAnnotatedWith(annotation)) {
                naslCollection.processElement(roundEnv, element);
            }
        });
        // Writing happens once, after the last round, and is skipped when an error has been
        // raised.
        if (roundEnv.processingOver() && !roundEnv.errorRaised()) {
            try {
                naslCollection.writeNaslData();
            } catch (Exception ex) {
                messager.printMessage(Diagnostic.Kind.ERROR, "Nasl metadata collector failed to write nasl data.");
            }
        }
        return false;
    }

    // Detects a processing environment wrapped by the IntelliJ build process
    private <T> boolean isJetbrainsWrappedProcessing(Class<? extends T> clazz, T wrapper) {
        T unwrapped = null;
        try {
            Class<?> apiWrappers = wrapper.getClass().getClassLoader().loadClass("org.jetbrains.jps.javac.APIWrappers");

            Method unwrapMethod = apiWrappers.getDeclaredMethod("unwrap", Class.class, Object.class);
            unwrapped = clazz.cast(unwrapMethod.invoke(null, clazz, wrapper));
        } catch (Exception ignored) {
        }
        return Objects.nonNull(unwrapped);
    }
}
