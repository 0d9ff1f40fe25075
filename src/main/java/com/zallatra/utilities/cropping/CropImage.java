package com.zallatra.utilities.cropping;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

/**
 * Entry point of the image cropper: CropImage.activity(uri).setGuidelines(..).setCropShape(..)
 * .start(activity, requestCode). The crop runs in CropImageActivity, which first lets the user
 * pick an image from the gallery when the uri is null. The cropped image's file uri comes back as
 * the data of the RESULT_OK intent under that request code.
 */
public final class CropImage {

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Collects the crop settings for one crop.
     */
    public static final class ActivityBuilder {

        private final Uri source;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            UCrop.Options options = new UCrop.Options();
            options.setShowCropGrid(guidelines == CropImageView.Guidelines.ON);
            options.setCircleDimmedLayer(cropShape == CropImageView.CropShape.OVAL);
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(CropImageActivity.EXTRA_SOURCE, source)
                    .putExtra(CropImageActivity.EXTRA_OPTIONS, options.getOptionBundle());
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
