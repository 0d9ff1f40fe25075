/*
 * Reports a category item click or a view-all click, with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Category;

public interface OnCategoryProductClickListener {
    void onItemClick(Category category, int position);
    void onViewAllClick(Category category, int position);
}
