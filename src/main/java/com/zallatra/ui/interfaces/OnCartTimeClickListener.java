/*
 * Reports a click on a cart time slot with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Times;

public interface OnCartTimeClickListener {
    void onItemClick(Times times, int position);
}
