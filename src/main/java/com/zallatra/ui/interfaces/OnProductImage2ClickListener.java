/*
 * Reports a click or a delete on a slider image entry.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Slider;

public interface OnProductImage2ClickListener {
    void onItemClick(Slider slider, int position);
    void onDeleteClick(Slider slider, int position);
}
