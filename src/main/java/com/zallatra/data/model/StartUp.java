/*
 * Exposes a list of strings; the class has no setter for it.
 */
package com.zallatra.data.model;

import java.util.ArrayList;

public class StartUp {
    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }
}
