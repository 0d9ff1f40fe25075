// Stand-in for the Pix image picker (com.fxn769:pix), which no registry serves: a plain picker
// activity over the system's image chooser. It must be declared in the app's manifest.
package com.fxn.pix;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system's image chooser for several images. Each chosen image is copied to the cache
 * folder "pix" as a file, because the caller reads file paths. The result under IMAGE_RESULTS is
 * the pre-selected paths followed by the new files, at most the count of the options. Backing out
 * of the chooser returns RESULT_CANCELED. There is no camera, so no path is a capture under the
 * options' folder.
 */
public class Pix extends Activity {

    public static final String IMAGE_RESULTS = "image_results";

    private static final String TAG = "Pix";
    private static final String COUNT = "count";
    private static final String PRE_SELECTED = "pre_selected";
    private static final int PICK = 1;

    public static void start(Activity activity, Options options) {
        Intent intent = new Intent(activity, Pix.class);
        intent.putExtra(COUNT, options.getCount());
        intent.putStringArrayListExtra(PRE_SELECTED, options.getPreSelectedUrls());
        activity.startActivityForResult(intent, options.getRequestCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>(getIntent().getStringArrayListExtra(PRE_SELECTED));
        int count = getIntent().getIntExtra(COUNT, 1);
        File dir = new File(getCacheDir(), "pix");
        dir.mkdirs();
        for (int i = 0; i < uris.size() && paths.size() < count; i++) {
            File file = new File(dir, "PICK_" + System.currentTimeMillis() + "_" + i + ".jpg");
            try {
                copy(uris.get(i), file);
                paths.add(file.getAbsolutePath());
            } catch (IOException e) {
                Log.w(TAG, "Cannot copy " + uris.get(i), e);
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(IMAGE_RESULTS, paths));
        finish();
    }

    private void copy(Uri uri, File file) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
