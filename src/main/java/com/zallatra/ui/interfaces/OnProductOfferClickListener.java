/*
 * Reports product offer actions, which are open, delete and reply, each with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.ProductOffer;

public interface OnProductOfferClickListener {
    void onItemClick(ProductOffer offers, int position);
    void onDeleteClick(ProductOffer offers, int position);
    void onReplyClick(ProductOffer offers, int position);
}
