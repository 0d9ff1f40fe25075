package com.zallatra.utilities.cropping;

/**
 * Settings of the crop screen that CropImage starts.
 */
public final class CropImageView {

    private CropImageView() {
    }

    /**
     * Whether the crop frame shows a 3x3 grid. The crop screen shows it for ON only.
     */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /**
     * Shape of the crop frame. OVAL darkens everything outside the inscribed circle; the saved
     * image is still the rectangle around it.
     */
    public enum CropShape {
        RECTANGLE, OVAL
    }
}
