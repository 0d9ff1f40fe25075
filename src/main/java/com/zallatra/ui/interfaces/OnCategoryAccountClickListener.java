/*
 * Reports a click on a category account entry with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.CategoryAccounts;

public interface OnCategoryAccountClickListener {
    void onItemClick(CategoryAccounts accounts, int position);
}
