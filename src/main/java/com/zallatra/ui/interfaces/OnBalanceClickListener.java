/*
 * Reports a click on a balance entry together with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Balance;

public interface OnBalanceClickListener {
    void onItemClick(Balance balance, int position);
}
