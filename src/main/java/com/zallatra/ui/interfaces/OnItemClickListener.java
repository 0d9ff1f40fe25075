/*
 * Reports an item click or an item delete by list position only.
 */
package com.zallatra.ui.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
    void onItemDelete(int position);
}
