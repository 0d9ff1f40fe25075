/*
 * Reports a click on a city together with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.City;

public interface OnCityClickListener {
    void onItemClick(City city, int position);
}
