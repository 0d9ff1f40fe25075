/*
 * Reports a tapped offer notification together with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.OfferNotification;

public interface OnOffersNotificationClickListener {
    void onOffer(OfferNotification offers, int position);
}
