/*
 * Reports a click on a blocked chat customer with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Customer;

public interface OnChatBlockClickListener {
    void onItemClick(Customer chats, int position);
}
