/*
 * Reports a click on an accounts entry with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Accounts;

public interface OnAccountsClickListener {
    void onItemClick(Accounts accounts, int position);
}
