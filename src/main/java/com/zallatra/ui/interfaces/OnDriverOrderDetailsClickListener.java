/*
 * Reports driver order detail actions on an ad within a store: enter a code, read a code, reject,
 * or deliver.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Stores2;

public interface OnDriverOrderDetailsClickListener {
    void onEnterCodeClick(Stores2 stores, Ads ads, int position);
    void onReadCodeClick(Stores2 stores, Ads ads, int position);
    void onRejectClick(Stores2 stores, Ads ads, int position);
    void onDeliverClick(Stores2 stores, Ads ads, int position);
}
