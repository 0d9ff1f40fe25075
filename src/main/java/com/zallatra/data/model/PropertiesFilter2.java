/*
 * Holds a property id, a value and an option id like a property filter, plus an extra item string,
 * all set together by the only constructor.
 */
package com.zallatra.data.model;

import java.io.Serializable;

public class PropertiesFilter2 implements Serializable {
    private int property_id;
    private String value;
    private String item;
    private String option_id;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getProperty_id() {
        return property_id;
    }

    public void setProperty_id(int property_id) {
        this.property_id = property_id;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    /**
     * Arguments arrive as item then value, unlike the field order; both are Strings, so swapping
     * them at a call site compiles and silently stores each in the other's field.
     */
    public PropertiesFilter2(int property_id, String item, String value, String option_id) {
        this.property_id = property_id;
        this.value = value;
        this.item = item;
        this.option_id = option_id;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
