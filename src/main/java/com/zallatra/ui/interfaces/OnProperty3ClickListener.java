/*
 * Reports a text entry or an edit click on a property.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Properties;

public interface OnProperty3ClickListener {
    void onTextClick(Properties property, int position, String item);
    void onEditClick(Properties property, int position);
}
