package com.zallatra.utilities.rx_paparazzo2.entities;

import java.io.File;
import java.io.Serializable;

/**
 * A picked image: the app's own copy of it and the name the image had where it was picked.
 */
public class FileData implements Serializable {

    private final File file;
    private final String filename;

    public FileData(File file, String filename) {
        this.file = file;
        this.filename = filename;
    }

    public File getFile() {
        return file;
    }

    public String getFilename() {
        return filename;
    }
}
