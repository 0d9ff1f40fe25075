package com.zallatra.utilities.cropping;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Invisible screen behind CropImage: picks an image from the gallery when no source was given,
 * crops it with uCrop using the options CropImage built, and returns the cropped file's uri as
 * its result data.
 */
public class CropImageActivity extends Activity {

    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_OPTIONS = "options";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the gallery or uCrop was in front: their result is still to come.
            return;
        }
        Uri source = getIntent().getParcelableExtra(EXTRA_SOURCE);
        if (source == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        } else {
            crop(source);
        }
    }

    private void crop(Uri source) {
        File destination = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        Intent intent = UCrop.of(source, Uri.fromFile(destination)).getIntent(this);
        intent.putExtras(getIntent().getBundleExtra(EXTRA_OPTIONS));
        startActivityForResult(intent, UCrop.REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK) {
            crop(data.getData());
            return;
        }
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().setData(UCrop.getOutput(data)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
