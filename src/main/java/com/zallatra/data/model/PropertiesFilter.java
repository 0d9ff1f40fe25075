/*
 * Records one property filter as a property id, a value and an option id; the only constructor
 * needs all three, so there is no no-argument constructor.
 */
package com.zallatra.data.model;

import java.io.Serializable;

public class PropertiesFilter implements Serializable {
    /**
     * property_id is an int while option_id is a String, so the two ids cannot be compared
     * directly.
     */
    private int property_id;
    private String value;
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

    public PropertiesFilter(int property_id, String value, String option_id) {
        this.property_id = property_id;
        this.value = value;
        this.option_id = option_id;
    }
}
