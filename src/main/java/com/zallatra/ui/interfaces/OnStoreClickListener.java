/*
 * Reports a store click, or a settings click that also passes the tapped ImageView.
 */
package com.zallatra.ui.interfaces;

import android.widget.ImageView;

import com.zallatra.data.model.Stores;

public interface OnStoreClickListener {
    void onItemClick(Stores stores, int position);
    void onSettingClick(ImageView img, Stores stores, int position);
}
