/*
 * Source-level marker for types that lists which components it applies to and names an optional
 * collector class. It also nests Property, for describing a configurable field with a title,
 * defaults, a placeholder and selectable options, and Option, the title/value pairs for those
 * choices. With SOURCE retention, all of these values are visible only to an annotation processor
 * during compilation.
 */
package com.netease.lowcode.core.annotation;

import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.SupportedVersionRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
@SupportedVersionRange("[3.8, *)")
public @interface NaslAnnotation {

    Component[] applyTo() default {};

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.SOURCE)
    @interface Property {

        String title();

        String defaultValue() default "";

        String placeholder() default "";

        boolean multiple() default false;

        Option[] options() default {};

    }

    // The empty @Target means Option is usable only as an element of Property.options().
    @Target({})
    @Retention(RetentionPolicy.SOURCE)
    @interface Option {

        String title();

        String value();
    }

    Class<? extends NaslCollector> collector() default NaslCollector.class;

    enum Component {
        /**
         * Each constant carries its own display string in value; for example, VIEW_COMPONENT maps
         * to "ViewElement" rather than to its constant name.
         */
        VIEW("View"),

        VIEW_COMPONENT("ViewElement"),

        LOGIC("Logic"),

        ENTITY("Entity"),
        ;

        public final String value;

        Component(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
