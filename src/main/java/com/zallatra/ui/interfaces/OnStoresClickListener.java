/*
 * Reports a click on a store together with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Stores;

public interface OnStoresClickListener {
    void onItemClick(Stores stores, int position);
}
