/*
 * Reports a click on an account together with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Account;

public interface OnAccountClickListener {
    void onItemClick(Account account, int position);
}
