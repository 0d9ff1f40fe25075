/*
 * A pick goes through start, which stores the callback in a static field and opens this activity;
 * onCreate then opens the gallery, the camera or the permission prompt. Every outcome arrives in
 * onActivityResult or onRequestPermissionsResult, which collect image uris and loop through
 * cropNext while images wait for uCrop. deliver ends the pick by finishing and calling the stored
 * callback once. The file and list fields are saved and restored so the flow continues if the
 * activity is recreated while another app is in front.
 */
package com.zallatra.utilities.rx_paparazzo2;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Invisible screen that runs one RxPaparazzo pick: asks for the camera permission when needed,
 * starts the camera or gallery app, then uCrop for each image when cropping was asked for, and
 * hands the resulting image uris (or the result code alone) back to RxPaparazzo before it closes.
 * Only one pick runs at a time.
 */
public class PickerActivity extends Activity {

    private static final String EXTRA_CAMERA = "camera";
    private static final String EXTRA_MULTIPLE = "multiple";
    private static final String EXTRA_CROP_OPTIONS = "crop_options";
    /**
     * Keys of the instance state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_CAMERA_FILE = "camera_file";
    private static final String STATE_TO_CROP = "to_crop";
    private static final String STATE_PICKED = "picked";
    /**
     * Shared by gallery and camera; onActivityResult tells them apart by whether cameraFile is
     * set.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_PERMISSION = 2;

    /**
     * Static so it outlives a recreated activity instance; a new start replaces any callback still
     * waiting.
     */
    private static Callback callback;

    private File cameraFile;
    /** Images still waiting for uCrop, and the finished ones. */
    private ArrayList<Uri> toCrop = new ArrayList<>();
    private ArrayList<Uri> picked = new ArrayList<>();

    interface Callback {
        void onResult(int resultCode, List<Uri> uris);
    }

    /**
     * A null cropOptions leaves out the extra, and its absence is what turns cropping off in
     * onActivityResult.
     */
    static void start(Activity activity, boolean camera, boolean multiple, UCrop.Options cropOptions, Callback callback) {
        PickerActivity.callback = callback;
        Intent intent = new Intent(activity, PickerActivity.class)
                .putExtra(EXTRA_CAMERA, camera)
                .putExtra(EXTRA_MULTIPLE, multiple);
        if (cropOptions != null) {
            intent.putExtra(EXTRA_CROP_OPTIONS, cropOptions.getOptionBundle());
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while another app was in front: its result is still to come.
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = path != null ? new File(path) : null;
            toCrop = savedInstanceState.getParcelableArrayList(STATE_TO_CROP);
            picked = savedInstanceState.getParcelableArrayList(STATE_PICKED);
        } else if (!getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTIPLE, false));
            startActivityForResult(intent, REQUEST_PICK);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_FILE, cameraFile != null ? cameraFile.getPath() : null);
        outState.putParcelableArrayList(STATE_TO_CROP, toCrop);
        outState.putParcelableArrayList(STATE_PICKED, picked);
    }

    private void startCamera() {
        cameraFile = new File(RxPaparazzo.picturesDir(this), "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app writes the photo through this content uri, which the two grant flags give
        // it access to.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".file_provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            deliver(RxPaparazzo.RESULT_DENIED_PERMISSION);
        } else {
            deliver(RxPaparazzo.RESULT_DENIED_PERMISSION_NEVER_ASK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the gallery, camera or uCrop ends the whole pick,
        // and images already cropped are dropped because deliver passes null then.
        if (resultCode != RESULT_OK) {
            deliver(resultCode);
            return;
        }
        if (requestCode == REQUEST_PICK) {
            ArrayList<Uri> uris = new ArrayList<>();
            // A camera result is read from the file given to the camera app, not from the returned
            // intent.
            if (cameraFile != null) {
                uris.add(Uri.fromFile(cameraFile));
            } else if (data.getClipData() != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else {
                uris.add(data.getData());
            }
            // With crop options every uri waits in toCrop, and picked fills only as each crop
            // returns.
            if (getIntent().hasExtra(EXTRA_CROP_OPTIONS)) {
                toCrop = uris;
            } else {
                picked = uris;
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            picked.add(UCrop.getOutput(data));
        }
        // With three images to crop, the pick result queues three, each crop result adds one
        // output and starts the next, and the third crop result finds toCrop empty and delivers
        // all three.
        if (toCrop.isEmpty()) {
            deliver(RESULT_OK);
        } else {
            cropNext();
        }
    }

    private void cropNext() {
        // Taking from the front crops the images in the order they were picked.
        Uri source = toCrop.remove(0);
        File destination = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = UCrop.of(source, Uri.fromFile(destination)).getIntent(this);
        intent.putExtras(getIntent().getBundleExtra(EXTRA_CROP_OPTIONS));
        startActivityForResult(intent, UCrop.REQUEST_CROP);
    }

    /**
     * Hands the outcome to the waiting pick, with the picked images only for RESULT_OK.
     */
    private void deliver(int resultCode) {
        // Clearing the field before the call means the callback is run at most once, and the
        // activity finishes before the caller sees the result.
        Callback waiting = callback;
        callback = null;
        finish();
        if (waiting != null) {
            waiting.onResult(resultCode, resultCode == RESULT_OK ? picked : null);
        }
    }
}
