/*
 * Reports favourite ad actions: open, images, person, chat, comment, call, cart and wish, each
 * with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Ads;

public interface OnFavouriteClickListener {
    void onItemClick(Ads ads, int position);
    void onImagesClick(Ads ads, int position);
    void onPersonClick(Ads ads, int position);
    void onChatClick(Ads ads, int position);
    void onCommentClick(Ads ads, int position);
    void onCallClick(Ads ads, int position);
    void onCartClick(Ads ads, int position);
    void onWishClick(Ads ads, int position);
}
