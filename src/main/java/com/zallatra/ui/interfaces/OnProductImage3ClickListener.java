package com.zallatra.ui.interfaces;

import com.zallatra.utilities.rx_paparazzo2.entities.FileData;

/**
 * Click and delete each pass the FileData and its position.
 */
public interface OnProductImage3ClickListener {
    void onItemClick(FileData slider, int position);
    void onDeleteClick(FileData slider, int position);
}
