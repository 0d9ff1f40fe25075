/*
 * Reports a click on a product ad together with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Ads;

public interface OnProductClickListener {
    void onItemClick(Ads ads, int position);
}
