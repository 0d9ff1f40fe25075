/*
 * Reports a click or a delete on a picked file entry, with its position.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.utilities.rx_paparazzo2.entities.FileData;

public interface OnProductImage3ClickListener {
    void onItemClick(FileData file, int position);
    void onDeleteClick(FileData file, int position);
}
