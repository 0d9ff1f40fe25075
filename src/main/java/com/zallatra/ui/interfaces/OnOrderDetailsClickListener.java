/*
 * Reports order detail row actions on an ad response: open, images, person, chat, comment, call
 * and wish, each passing the tapped entry together with its position in the list.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.response.OrderDetailsAdsResp;

public interface OnOrderDetailsClickListener {
    void onItemClick(OrderDetailsAdsResp orderDetailsAds, int position);
    void onImagesClick(OrderDetailsAdsResp orderDetailsAds, int position);
    void onPersonClick(OrderDetailsAdsResp orderDetailsAds, int position);
    void onChatClick(OrderDetailsAdsResp orderDetailsAds, int position);
    void onCommentClick(OrderDetailsAdsResp orderDetailsAds, int position);
    void onCallClick(OrderDetailsAdsResp orderDetailsAds, int position);
    void onWishClick(OrderDetailsAdsResp orderDetailsAds, int position);
}
