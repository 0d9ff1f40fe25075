/*
 * Reports a click or a delete on an image path string.
 */
package com.zallatra.ui.interfaces;

public interface OnProductImageClickListener {
    void onItemClick(String photos, int position);
    void onDeleteClick(String photos, int position);
}
