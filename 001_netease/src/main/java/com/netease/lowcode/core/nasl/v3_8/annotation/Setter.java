/*
 * Describes kinds of property editors as small beans, each naming its kind by a concept string:
 * InputSetter, NumberInputSetter, SwitchSetter and EnumSelectSetter extend Setter, and Option
 * holds one choice of an EnumSelectSetter. The static construct methods fill in the matching
 * concept constant. A subclass created with new keeps a null concept until setConcept is called.
 */
package com.netease.lowcode.core.nasl.v3_8.annotation;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Setter {
    /**
     * These four constants are the concept values the factory methods write, one for each
     * subclass.
     */
    public static final String INPUT_SETTER_CONCEPT = "InputSetter";
    public static final String NUMBER_INPUT_SETTER_CONCEPT = "NumberInputSetter";
    public static final String SWITCH_SETTER_CONCEPT = "SwitchSetter";
    public static final String ENUM_SELECT_SETTER_CONCEPT = "EnumSelectSetter";
    String concept;

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public static InputSetter constructInputSetter(String placeholder) {
        InputSetter inputSetter = new InputSetter();
        inputSetter.setConcept(INPUT_SETTER_CONCEPT);
        // A null placeholder is stored as an empty string, so an InputSetter built here never
        // holds null; constructNumberInputSetter does the same.
        inputSetter.setPlaceholder(StringUtils.defaultString(placeholder));
        return inputSetter;
    }

    public static NumberInputSetter constructNumberInputSetter(String placeHolder) {
        NumberInputSetter numberInputSetter = new NumberInputSetter();
        numberInputSetter.setConcept(NUMBER_INPUT_SETTER_CONCEPT);
        numberInputSetter.setPlaceHolder(StringUtils.defaultString(placeHolder));
        return numberInputSetter;
    }

    public static SwitchSetter constructSwitchSetter() {
        SwitchSetter switchSetter = new SwitchSetter();
        switchSetter.setConcept(SWITCH_SETTER_CONCEPT);
        return switchSetter;
    }

    public static EnumSelectSetter constructEnumSelectSetter() {
        EnumSelectSetter enumSelectSetter = new EnumSelectSetter();
        enumSelectSetter.setConcept(ENUM_SELECT_SETTER_CONCEPT);
        return enumSelectSetter;
    }

    public static class InputSetter extends Setter {
        String placeholder;

        public String getPlaceholder() {
            return placeholder;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }
    }

    public static class NumberInputSetter extends Setter {
        /**
         * The field is spelled placeHolder here but placeholder in InputSetter, so the two types
         * expose differently named getters and setters.
         */
        String placeHolder;

        public String getPlaceHolder() {
            return placeHolder;
        }

        public void setPlaceHolder(String placeHolder) {
            this.placeHolder = placeHolder;
        }
    }

    public static class SwitchSetter extends Setter {
    }

    public static class EnumSelectSetter extends Setter {
        /**
         * Starts as single selection with an empty, mutable option list; constructEnumSelectSetter
         * adds no options, so callers fill them through getOptions or setOptions.
         */
        Boolean multiple = Boolean.FALSE;
        List<Option> options = new ArrayList<>();

        public Boolean getMultiple() {
            return multiple;
        }

        public void setMultiple(Boolean multiple) {
            this.multiple = multiple;
        }

        public List<Option> getOptions() {
            return options;
        }

        public void setOptions(List<Option> options) {
            this.options = options;
        }
    }

    public static class Option {
        String title;
        String value;

        /**
         * Option has no no-argument constructor, so both title and value are given when it is
         * created.
         */
        public Option(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
