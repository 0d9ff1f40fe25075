/*
 * Reports a customer row click or a follow click, with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Customer;

public interface OnFollowClickListener {
    void onItemClick(Customer customer, int position);
    void onFollowClick(Customer customer, int position);
}
