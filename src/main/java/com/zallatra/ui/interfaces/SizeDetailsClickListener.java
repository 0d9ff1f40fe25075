/*
 * Reports a click on a size quantity entry with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.SizeQuantity;

public interface SizeDetailsClickListener {
    void onItemClick(SizeQuantity quantity, int position);
}
