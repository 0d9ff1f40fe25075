/*
 * Reports a click on a driver location entry with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Locations;

public interface DriverLocationsClickListener {
    void onItemClick(Locations locations, int position);
}
