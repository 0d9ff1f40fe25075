/*
 * Reports ad row actions: open, wish, double view, and a settings click that also passes the
 * tapped ImageView.
 */
package com.zallatra.ui.interfaces;

import android.widget.ImageView;

import com.zallatra.data.model.Ads;

public interface OnAds2ClickListener {
    void onItemClick(Ads ads, int position);
    void onWishClick(Ads ads, int position);
    void onDoubleViewClick(Ads ads, int position);
    void onSettingClick(ImageView img, Ads ads, int position);
}
