/*
 * Reports a click on a color together with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Color;

public interface ColorClickListener {
    void onItemClick(Color color, int position);
}
