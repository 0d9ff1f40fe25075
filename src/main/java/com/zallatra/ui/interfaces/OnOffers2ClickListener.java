/*
 * Reports offer actions (open, like, comment, share) and a more action that also passes the tapped
 * ImageView.
 */
package com.zallatra.ui.interfaces;

import android.widget.ImageView;

import com.zallatra.data.model.Offers;

public interface OnOffers2ClickListener {
    void onOffer(Offers ads, int position);
    void onLike(Offers ads, int position);
    void onComment(Offers ads, int position);
    void onShare(Offers ads, int position);
    void onMore(ImageView imageView, Offers ads, int position);
}
