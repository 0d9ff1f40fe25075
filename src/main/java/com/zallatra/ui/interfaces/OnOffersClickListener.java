/*
 * Reports offer actions, which are open, like, comment and share, each with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Offers;

public interface OnOffersClickListener {
    void onOffer(Offers ads, int position);
    void onLike(Offers ads, int position);
    void onComment(Offers ads, int position);
    void onShare(Offers ads, int position);
}
