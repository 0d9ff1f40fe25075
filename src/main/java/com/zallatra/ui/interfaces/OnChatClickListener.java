/*
 * Reports chat row actions: open the chat, open the person, or delete it.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Chat;

public interface OnChatClickListener {
    void onItemClick(Chat chats, int position);
    void onPersonClick(Chat chats, int position);
    void onDeleteClick(Chat chats, int position);
}
