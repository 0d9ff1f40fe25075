/*
 * Reports a click on a customer entry together with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Customer;

public interface UserClickListener {
    void onItemClick(Customer user, int position);
}
