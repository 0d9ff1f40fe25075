/*
 * Reports a click on a row entry together with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.RowItems;

public interface RowClickListener {
    void onItemClick(RowItems rowItems, int position);
}
