/*
 * Reports a chosen package along with two integer values named front and back.
 */
package com.zallatra.ui.interfaces;

public interface OnPackageClickListener {
    void onItemClick(com.zallatra.data.model.Package pack, int front, int back);
}
