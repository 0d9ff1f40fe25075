/*
 * Reports property clicks: a single item, a list with a check value and item text, or a text
 * entry.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Properties;

import java.util.ArrayList;

public interface OnProperty2ClickListener {
    void onItemClick(Properties property, int position);
    void onItemListClick(ArrayList<Properties> property, int check, int position, String item);
    void onTextClick(Properties property, int position, String item);
}
