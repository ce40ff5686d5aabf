package com.netease.lowcode.annotation.context;

import java.util.StringJoiner;

/**
 * One option of a property (e.g. an enum item): its title and value.
 */
public class PropertyOptionContext {

    /**
     * 选项标题
     */
    private String title;
    /**
     * 选项值
     */
    private String value;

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

    @Override
    public String toString() {
        // Printed inside the property contexts' propertyOptions lists.
        return new StringJoiner(", ", PropertyOptionContext.class.getSimpleName() + "[", "]")
                .add("title='" + title + "'")
                .add("value='" + value + "'")
                .toString();
    }
}
