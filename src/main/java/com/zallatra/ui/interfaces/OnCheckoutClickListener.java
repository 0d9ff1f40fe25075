/*
 * Reports removal of one ad within a checkout group, or of a whole store.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Checkout;

public interface OnCheckoutClickListener {
    void onItemRemove(Checkout checkout, int checkoutPosition, Ads ads, int adsPosition);
    void onStoreRemove(Checkout checkout);
}
