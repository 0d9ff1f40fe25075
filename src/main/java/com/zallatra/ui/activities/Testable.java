package com.zallatra.ui.activities;

import com.zallatra.utilities.rx_paparazzo2.entities.FileData;
import com.zallatra.utilities.rx_paparazzo2.entities.size.Size;

import java.util.List;

/**
 * The next getter methods are needed for testing.
 *
 */
public interface Testable {
    /**
     * Getters over the picker state. SelectImageActivity implements them.
     */
    List<FileData> getFileDatas();
    List<String> getFilePaths();
    Size getSize();
}
