/*
 * Reports a click on a store order together with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Order;

public interface OnStoreOrderClickListener {
    void onItemClick(Order orders, int position);
}
