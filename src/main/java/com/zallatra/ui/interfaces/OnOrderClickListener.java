/*
 * Reports order row actions, which are open, code, report and rate, each with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Order;

public interface OnOrderClickListener {
    void onItemClick(Order orders, int position);
    void onCodeClick(Order orders, int position);
    void onReportClick(Order orders, int position);
    void onRateClick(Order orders, int position);
}
