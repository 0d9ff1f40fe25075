/*
 * Reports a click or a selection on a city with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.City;

public interface OnCityRegionClickListener {
    void onItemClick(City city, int position);

    void onItemSelect(City city, int position);

}
