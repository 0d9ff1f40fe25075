// Stand-in for the Pix image picker (com.fxn769:pix), which no registry serves: writing a picked
// image for upload.
package com.fxn.utility;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers of the picker.
 */
public class Utility {

    private Utility() {
    }

    /**
     * Writes the bitmap as a JPEG of the given quality to the cache folder "pix-out" under the
     * given name, scaled to width x height when both are above 0, and returns the file.
     */
    public static File writeImage2(Context context, Bitmap bitmap, String fileName, ImageQuality quality,
                                   int width, int height) {
        File dir = new File(context.getCacheDir(), "pix-out");
        dir.mkdirs();
        File file = new File(dir, fileName);
        Bitmap image = width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
        try (FileOutputStream stream = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, quality.jpegQuality, stream);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        return file;
    }
}
