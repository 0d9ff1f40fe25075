package com.zallatra.utilities.like;

/**
 * Told when the user taps a LikeButton, with the state the tap switched to. Setting the state in
 * code does not call it.
 */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
