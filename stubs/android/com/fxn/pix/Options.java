// Stand-in for the Pix image picker (com.fxn769:pix), which no registry serves: the picker's
// options.
package com.fxn.pix;

import com.fxn.utility.ImageQuality;

import java.util.ArrayList;

/**
 * What Pix.start passes to the picker. The stand-in picks from the gallery only and keeps the
 * picked size, so the camera facing, screen orientation and capture folder are accepted and not
 * used, and width and height are 0.
 */
public class Options {

    private int requestCode;
    private int count = 1;
    private ImageQuality imageQuality = ImageQuality.REGULAR;
    private ArrayList<String> preSelectedUrls = new ArrayList<>();

    private Options() {
    }

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Options setCount(int count) {
        this.count = count;
        return this;
    }

    public Options setFrontfacing(boolean frontfacing) {
        return this;
    }

    public Options setImageQuality(ImageQuality imageQuality) {
        this.imageQuality = imageQuality;
        return this;
    }

    public Options setPreSelectedUrls(ArrayList<String> preSelectedUrls) {
        this.preSelectedUrls = preSelectedUrls;
        return this;
    }

    public Options setScreenOrientation(int screenOrientation) {
        return this;
    }

    public Options setPath(String path) {
        return this;
    }

    int getRequestCode() {
        return requestCode;
    }

    int getCount() {
        return count;
    }

    ArrayList<String> getPreSelectedUrls() {
        return preSelectedUrls;
    }

    public ImageQuality getImageQuality() {
        return imageQuality;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }
}
