/*
 * Reports store order detail actions on an ad: read code, out of stock, or receive.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Ads;

public interface OnStoreOrderDetailsClickListener {
    void onReadCodeClick(Ads ads, int position);
    void onOutOsStockClick(Ads ads, int position);
    void onReceiveClick(Ads ads, int position);
}
