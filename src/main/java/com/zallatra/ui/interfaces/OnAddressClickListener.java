/*
 * Reports address row actions, which are select, edit and delete, each with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Address;

public interface OnAddressClickListener {
    void onItemClick(Address address, int position);
    void onEditClick(Address address, int position);
    void onDeleteClick(Address address, int position);
}
