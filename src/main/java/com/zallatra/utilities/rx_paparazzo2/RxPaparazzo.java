package com.zallatra.utilities.rx_paparazzo2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.exifinterface.media.ExifInterface;

import com.zallatra.utilities.rx_paparazzo2.entities.FileData;
import com.zallatra.utilities.rx_paparazzo2.entities.Response;
import com.zallatra.utilities.rx_paparazzo2.entities.size.OriginalSize;
import com.zallatra.utilities.rx_paparazzo2.entities.size.Size;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image picker for an activity: takes a photo with the camera app or picks one or more images from
 * the gallery, optionally crops each with uCrop, and copies each result into the app's Pictures
 * folder, scaled to the chosen Size and re-compressed until it fits the maximum file size.
 * The Observable emits one Response and completes. Its result code is Activity.RESULT_OK with the
 * files, RESULT_CANCELED when the user backs out, or RESULT_DENIED_PERMISSION(_NEVER_ASK) when the
 * camera permission is refused. The screens run in PickerActivity.
 */
public final class RxPaparazzo {

    public static final int RESULT_DENIED_PERMISSION = 2;
    public static final int RESULT_DENIED_PERMISSION_NEVER_ASK = 3;

    private RxPaparazzo() {
    }

    public static <T extends Activity> SingleSelectionBuilder<T> single(T activity) {
        return new SingleSelectionBuilder<>(activity);
    }

    public static <T extends Activity> MultipleSelectionBuilder<T> multiple(T activity) {
        return new MultipleSelectionBuilder<>(activity);
    }

    /**
     * Picks one image. Cropping happens only when crop(options) was called.
     */
    public static class SingleSelectionBuilder<T extends Activity> {

        private final Request<T> request;

        SingleSelectionBuilder(T activity) {
            request = new Request<>(activity);
        }

        public SingleSelectionBuilder<T> setMaximumFileSizeInBytes(int maxBytes) {
            request.maxBytes = maxBytes;
            return this;
        }

        public SingleSelectionBuilder<T> size(Size size) {
            request.size = size;
            return this;
        }

        public SingleSelectionBuilder<T> sendToMediaScanner() {
            request.mediaScanner = true;
            return this;
        }

        public SingleSelectionBuilder<T> crop(UCrop.Options options) {
            request.cropOptions = options;
            return this;
        }

        public Observable<Response<T, FileData>> usingCamera() {
            return firstFile(request.pick(true, false));
        }

        public Observable<Response<T, FileData>> usingGallery() {
            return firstFile(request.pick(false, false));
        }

        private Observable<Response<T, FileData>> firstFile(Observable<Response<T, List<FileData>>> files) {
            return files.map(response -> new Response<>(response.targetUI(),
                    response.data() == null || response.data().isEmpty() ? null : response.data().get(0),
                    response.resultCode()));
        }
    }

    /**
     * Picks any number of images from the gallery. After crop() each one is cropped in turn.
     */
    public static class MultipleSelectionBuilder<T extends Activity> {

        private final Request<T> request;

        MultipleSelectionBuilder(T activity) {
            request = new Request<>(activity);
        }

        public MultipleSelectionBuilder<T> setMaximumFileSizeInBytes(int maxBytes) {
            request.maxBytes = maxBytes;
            return this;
        }

        public MultipleSelectionBuilder<T> crop() {
            request.cropOptions = new UCrop.Options();
            return this;
        }

        public MultipleSelectionBuilder<T> sendToMediaScanner() {
            request.mediaScanner = true;
            return this;
        }

        public MultipleSelectionBuilder<T> size(Size size) {
            request.size = size;
            return this;
        }

        public Observable<Response<T, List<FileData>>> usingGallery() {
            return request.pick(false, true);
        }
    }

    /**
     * What the builders collected, and the work after the pick screens are done.
     */
    private static class Request<T extends Activity> {

        private final T activity;
        private int maxBytes;
        private Size size = new OriginalSize();
        private boolean mediaScanner;
        private UCrop.Options cropOptions;

        Request(T activity) {
            this.activity = activity;
        }

        Observable<Response<T, List<FileData>>> pick(boolean camera, boolean multiple) {
            return Observable.<Response<T, List<Uri>>>create(emitter ->
                    PickerActivity.start(activity, camera, multiple, cropOptions, (resultCode, uris) -> {
                        emitter.onNext(new Response<>(activity, uris, resultCode));
                        emitter.onComplete();
                    }))
                    // The picker screens are started on the main thread and answer there; the
                    // files are then copied on an io thread.
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .map(response -> {
                        if (response.resultCode() != Activity.RESULT_OK) {
                            return new Response<T, List<FileData>>(activity, null, response.resultCode());
                        }
                        List<FileData> files = new ArrayList<>();
                        for (Uri uri : response.data()) {
                            files.add(save(uri));
                        }
                        return new Response<>(activity, files, Activity.RESULT_OK);
                    });
        }

        private FileData save(Uri uri) throws IOException {
            String name = displayName(activity, uri);
            File file = new File(picturesDir(activity), System.currentTimeMillis() + "_" + name);
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (size.getMaxPixels() > 0 || maxBytes > 0 && file.length() > maxBytes) {
                shrink(file);
            }
            if (mediaScanner) {
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
            }
            return new FileData(file, name);
        }

        /**
         * Rewrites the file as an upright JPEG whose longest side is at most the size's maximum,
         * lowering the quality from 90 in steps of 10 until it fits the maximum file size.
         * A file that does not decode as an image is left as it is.
         */
        private void shrink(File file) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int longest = Math.max(options.outWidth, options.outHeight);
            if (longest <= 0) {
                return;
            }
            int maxPixels = size.getMaxPixels() > 0 ? size.getMaxPixels() : longest;
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (longest / (options.inSampleSize * 2) >= maxPixels) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            float scale = Math.min(1f, maxPixels / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(new ExifInterface(file.getPath()).getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            int quality = 90;
            do {
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                }
                quality -= 10;
            } while (maxBytes > 0 && file.length() > maxBytes && quality > 0);
        }
    }

    /**
     * Where the picked copies and the camera photos go; PickerActivity's FileProvider shares it
     * with the camera app.
     */
    static File picturesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    private static String displayName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getLastPathSegment();
    }
}
