/*
 * Reports an unpaid store order click or a code click.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Order;

public interface OnStoreUnPaidOrderClickListener {
    void onItemClick(Order orders, int position);
    void onCodeClick(Order orders, int position);
}
