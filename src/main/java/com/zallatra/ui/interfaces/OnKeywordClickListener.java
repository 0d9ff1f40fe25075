/*
 * Reports a click on a keyword together with its list position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Keyword;

public interface OnKeywordClickListener {
    void onItemClick(Keyword keyword, int position);
}
