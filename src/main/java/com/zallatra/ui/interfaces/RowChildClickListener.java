/*
 * Reports a click on a child row data entry with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.RowItemsData;

public interface RowChildClickListener {
    void onItemClick(RowItemsData rowItems, int position);
}
