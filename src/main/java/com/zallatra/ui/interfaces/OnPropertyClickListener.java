/*
 * Reports a property click, or a list click with a check value and item text.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Properties;

public interface OnPropertyClickListener {
    void onItemClick(Properties property, int position);
    void onItemListClick(Properties property, int check, int position, String item);
}
