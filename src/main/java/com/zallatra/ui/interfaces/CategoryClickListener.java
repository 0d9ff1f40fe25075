/*
 * Reports a click on a category together with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Category;

public interface CategoryClickListener {
    void onItemClick(Category category, int position);
}
