package com.zallatra.data.model;

/**
 * One property of the product filter, sent in the properties JSON of products/filter as
 * property_id and value (value is "[]" when the property's first option, "All", is selected).
 * It is a PropertiesFilter without option_id, which stays null and is left out by Gson.
 */
public class PropertiesOptions extends PropertiesFilter {
    public PropertiesOptions(int property_id, String value) {
        super(property_id, value, null);
    }
}
