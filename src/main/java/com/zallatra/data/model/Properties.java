package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product property; its options are Properties too. The same objects are read from the
 * server and sent back as the properties JSON of a product, so the field names are the wire keys.
 * Beware java.util.Properties: import java.util.ArrayList explicitly, never java.util.*.
 */
public class Properties implements Serializable {
    private int id;
    private String name;
    private int type_id;
    /**
     * mandatory is an int flag (1 = required).
     */
    private int mandatory;
    private String value;
    private int selected;
    private ArrayList<Properties> options;

    public Properties() {
    }

    /**
     * Builds an option such as the "All" entry (id 0, selected 1); type_id, mandatory, value and
     * options stay unset.
     */
    public Properties(int id, String name, int selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getMandatory() {
        return mandatory;
    }

    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns an int (1 = selected, 0 = not), not a boolean, despite the is prefix.
     */
    public int isSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setOptions runs.
     */
    public ArrayList<Properties> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Properties> options) {
        this.options = options;
    }
}
