/*
 * Describes one property seen by logic handlers: its name, title, a title path, type and option
 * contexts. These are held in private fields behind plain accessors with no checks. Unlike the
 * entity variant it has no column name, and its type constants cover only scalar and enum types
 * plus Others.
 */
package com.netease.lowcode.annotation.context;

import java.util.List;
import java.util.StringJoiner;

public class LogicPropertyContext {

    /**
     * These are nine type names, the entity constants without Map, List, Entity or Structure.
     * setPropertyType still accepts any string.
     */
    public static final String PROPERTY_TYPE_STRING = "String";
    public static final String PROPERTY_TYPE_DATE = "Date";
    public static final String PROPERTY_TYPE_TIME = "Time";
    public static final String PROPERTY_TYPE_DATE_TIME = "DateTime";
    public static final String PROPERTY_TYPE_BOOLEAN = "Boolean";
    public static final String PROPERTY_TYPE_INTEGER = "Integer";
    public static final String PROPERTY_TYPE_DECIMAL = "Decimal";
    public static final String PROPERTY_TYPE_ENUM = "Enum";
    public static final String PROPERTY_TYPE_OTHERS = "Others";

    private String propertyName;
    private String propertyTitle;
    /**
     * Kept separate from propertyTitle, and toString prints it between propertyTitle and
     * propertyType.
     */
    private String propertyTitlePath;
    private String propertyType;
    private List<PropertyOptionContext> propertyOptions;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyTitle() {
        return propertyTitle;
    }

    public void setPropertyTitle(String propertyTitle) {
        this.propertyTitle = propertyTitle;
    }

    public String getPropertyTitlePath() {
        return propertyTitlePath;
    }

    public void setPropertyTitlePath(String propertyTitlePath) {
        this.propertyTitlePath = propertyTitlePath;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public List<PropertyOptionContext> getPropertyOptions() {
        return propertyOptions;
    }

    public void setPropertyOptions(List<PropertyOptionContext> propertyOptions) {
        this.propertyOptions = propertyOptions;
    }

    @Override
    public String toString() {
        // Uses the same layout as the entity variant: the fields are joined by ", " inside
        // LogicPropertyContext[...], strings appear in single quotes, the options list prints
        // through its own toString, and unset fields show as null.
        return new StringJoiner(", ", LogicPropertyContext.class.getSimpleName() + "[", "]")
                .add("propertyName='" + propertyName + "'")
                .add("propertyTitle='" + propertyTitle + "'")
                .add("propertyTitlePath='" + propertyTitlePath + "'")
                .add("propertyType='" + propertyType + "'")
                .add("propertyOptions=" + propertyOptions)
                .toString();
    }
}
