/*
 * Reports a chosen country together with its position in the list.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Country;

public interface OnCountryClickListener {
    void onCountry(Country country, int position);
}
