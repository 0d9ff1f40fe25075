/*
 * Reports a click on a color size entry with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.ColorSize;

public interface ColorSizeClickListener {
    void onItemClick(ColorSize color, int position);
}
