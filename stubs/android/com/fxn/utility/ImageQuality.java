// Stand-in for the Pix image picker (com.fxn769:pix), which no registry serves: the quality of
// re-encoded images.
package com.fxn.utility;

/**
 * The JPEG quality Utility.writeImage2 writes with.
 */
public enum ImageQuality {
    REGULAR(80);

    final int jpegQuality;

    ImageQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }
}
