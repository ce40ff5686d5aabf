/*
 * Describes one entity property for annotation processing: its name, title, type, database column
 * and list of option contexts. Each value sits in a private field behind plain accessors with no
 * validation, so every field starts null until it is set. The string constants name the property
 * types a caller can store in propertyType, and toString renders every field on one line.
 */
package com.netease.lowcode.annotation.context;

import java.util.List;
import java.util.StringJoiner;

public class EntityPropertyContext {

    /**
     * These are thirteen type names. setPropertyType does not check its argument against them, so
     * any string, null included, can be stored.
     */
    public static final String PROPERTY_TYPE_STRING = "String";
    public static final String PROPERTY_TYPE_DATE = "Date";
    public static final String PROPERTY_TYPE_TIME = "Time";
    public static final String PROPERTY_TYPE_DATE_TIME = "DateTime";
    public static final String PROPERTY_TYPE_BOOLEAN = "Boolean";
    public static final String PROPERTY_TYPE_INTEGER = "Integer";
    public static final String PROPERTY_TYPE_DECIMAL = "Decimal";
    public static final String PROPERTY_TYPE_ENUM = "Enum";
    public static final String PROPERTY_TYPE_MAP = "Map";
    public static final String PROPERTY_TYPE_LIST = "List";
    public static final String PROPERTY_TYPE_ENTITY = "Entity";
    public static final String PROPERTY_TYPE_STRUCTURE = "Structure";
    public static final String PROPERTY_TYPE_OTHERS = "Others";


    /**
     * 属性名称
     */
    private String propertyName;
    /**
     * 属性标题
     */
    private String propertyTitle;
    /**
     * 属性类型
     */
    private String propertyType;
    /**
     * 列名
     */
    private String columnName;
    /**
     * 属性选项
     */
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

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it shows up in this object.
     */
    public List<PropertyOptionContext> getPropertyOptions() {
        return propertyOptions;
    }

    public void setPropertyOptions(List<PropertyOptionContext> propertyOptions) {
        this.propertyOptions = propertyOptions;
    }

    @Override
    public String toString() {
        // Joins the fields with ", " inside "EntityPropertyContext[" and "]", quoting the four
        // strings but not the list. With only propertyName "id" set it gives
        // EntityPropertyContext[propertyName='id', propertyTitle='null', propertyType='null',
        // columnName='null', propertyOptions=null].
        return new StringJoiner(", ", EntityPropertyContext.class.getSimpleName() + "[", "]")
                .add("propertyName='" + propertyName + "'")
                .add("propertyTitle='" + propertyTitle + "'")
                .add("propertyType='" + propertyType + "'")
                .add("columnName='" + columnName + "'")
                .add("propertyOptions=" + propertyOptions)
                .toString();
    }
}
