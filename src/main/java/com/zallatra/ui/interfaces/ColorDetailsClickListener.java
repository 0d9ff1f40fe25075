/*
 * Reports a click on a color size quantity entry with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.ColorSizeQuantity;

public interface ColorDetailsClickListener {
    void onItemClick(ColorSizeQuantity quantity, int position);
}
