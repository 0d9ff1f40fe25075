/*
 * Reports a chosen package type entry together with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.PackageType;

public interface OnPackagePriceClickListener {
    void onItemClick(PackageType price, int position);
}
