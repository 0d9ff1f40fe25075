/*
 * Reports offer comment actions, which are open, delete and reply, each with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.OffersComment;

public interface OnOffersCommentClickListener {
    void onOffer(OffersComment offers, int position);
    void onDelete(OffersComment offers, int position);
    void onReplyClick(OffersComment offers, int position);
}
