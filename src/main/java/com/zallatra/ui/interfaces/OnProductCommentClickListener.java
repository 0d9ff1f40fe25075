/*
 * Reports product comment actions: open, image, delete and reply, each with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.OffersComment;

public interface OnProductCommentClickListener {
    void onItem(OffersComment offers, int position);
    void onImage(OffersComment offers, int position);
    void onDelete(OffersComment offers, int position);
    void onReplyClick(OffersComment offers, int position);
}
