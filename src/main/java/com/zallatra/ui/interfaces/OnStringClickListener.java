/*
 * Reports a clicked string value without any position in the list.
 */
package com.zallatra.ui.interfaces;

public interface OnStringClickListener {
    void onItemClick(String categoryList);
}
