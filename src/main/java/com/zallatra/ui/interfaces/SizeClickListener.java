/*
 * Reports a click on a size together with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Size;

public interface SizeClickListener {
    void onItemClick(Size size, int position);
}
