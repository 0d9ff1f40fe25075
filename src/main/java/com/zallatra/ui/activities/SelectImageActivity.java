/*
 * Opens an image picker as soon as the activity is created and hands the outcome back to the
 * activity that started it. The "type" extra picks the route: "1" takes a camera photo, cropped,
 * at original size; "2" or a missing or empty extra picks one gallery image, cropped, under
 * CustomMaxSize(1024); "3" picks several gallery images at SmallSize. For single picks, pickSingle
 * builds the RxPaparazzo request and processSingle subscribes to it; on success it records the
 * file and status, then calls onBackPressed, which packs the result extras and finishes. The list
 * restored from saved state and the last requested size are exposed through the Testable getters.
 */
package com.zallatra.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zallatra.R;
import com.zallatra.tools.Tools;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.rx_paparazzo2.RxPaparazzo;
import com.zallatra.utilities.rx_paparazzo2.entities.FileData;
import com.zallatra.utilities.rx_paparazzo2.entities.Response;
import com.zallatra.utilities.rx_paparazzo2.entities.size.CustomMaxSize;
import com.zallatra.utilities.rx_paparazzo2.entities.size.OriginalSize;
import com.zallatra.utilities.rx_paparazzo2.entities.size.Size;
import com.zallatra.utilities.rx_paparazzo2.entities.size.SmallSize;
import com.yalantis.ucrop.UCrop;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.activity_select_image)
public class SelectImageActivity extends AppActivity implements Testable {

    /**
     * Byte limit given to both single and multiple builders; a decimal megabyte, so 1,000,000
     * bytes rather than 1,048,576.
     */
    public static final int ONE_MEGABYTE_IN_BYTES = 1000000;
    private static final String STATE_FILES = "FILES";

    /**
     * In this class it is filled only from the saved bundle in onCreate, and written back in
     * onSaveInstanceState.
     */
    private ArrayList<FileData> fileDataList;
    /**
     * Holds whichever size pickSingle or pickMultiple set last, and stays null until one of them
     * runs.
     */
    private Size size;

    /**
     * Sent back as the "update" extra; it becomes "true" only after processSingle receives a
     * picked file.
     */
    String status = "false" ;
    String type = "2" ;
    File filePath ;
    FileData fileData ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        fileDataList = new ArrayList<>();
        // On first launch there is no bundle; on recreation the cast relies on onSaveInstanceState
        // having stored an ArrayList under STATE_FILES.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_FILES)) {
            //noinspection unchecked,ConstantConditions
            List<FileData> files = (List<FileData>) savedInstanceState.getSerializable(STATE_FILES);
            fileDataList.addAll(files);
        }


        initialization() ;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_FILES, fileDataList);
    }

    private void initialization() {

        // For example, "3" opens multi-select; null or "" falls through to the else branch and the
        // single gallery pick; any other value starts no picker.
        String type_ = getIntent().getStringExtra("type") ;
        type = type_ ;
        if (type_!=null && !type_.isEmpty())
        {
            switch (type_)
            {
                case "1" :
                    captureImageWithCrop();
                    break ;
                case "2" :
                    pickupImage();
                    break ;
                case "3" :
                    pickupImages();
                    break ;
            }
        }
        else {
            pickupImage();
        }
    }
    private void captureImageWithCrop() {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(this, R.color.back_color));
        options.setToolbarTitle("Cropping single photo");
        options.setToolbarTitle("Cropping single photo");
        // OriginalSize keeps the camera's resolution, and crop is applied because the options
        // passed to pickSingle are non-null.
        processSingle(pickSingle(options, new OriginalSize()).usingCamera());
    }
    private void pickupImage() {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(this, R.color.back_color));
        options.setToolbarTitle("Cropping single image");
        processSingle(pickSingle(options, new CustomMaxSize(1024)).usingGallery());
    }
    private void pickupImages() {
        processMultiple(pickMultiple(new SmallSize()).usingGallery());
    }

    /**
     * Work runs on the io scheduler and results arrive on the main thread; a result is only
     * logged, and only when the code check passes and exactly one file came back, so two or more
     * files are ignored.
     */
    private Disposable processMultiple(Observable<Response<SelectImageActivity, List<FileData>>> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (PickerUtil.checkResultCode(this, response.resultCode())
                            && response.data().size() == 1
                    ) {
                        Tools.log("file ",""+response.data().get(0).getFile().getAbsolutePath());
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    Toast.makeText(getApplicationContext(), "ERROR " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    private RxPaparazzo.MultipleSelectionBuilder<SelectImageActivity> pickMultiple(Size size) {
        this.size = size;
        return RxPaparazzo.multiple(this)
                .setMaximumFileSizeInBytes(ONE_MEGABYTE_IN_BYTES)
                .crop()
                .sendToMediaScanner()
                .size(size);
    }

    /**
     * Size is stored before the builder is made, so getSize reports the request in progress; crop
     * is added only for non-null options.
     */
    private RxPaparazzo.SingleSelectionBuilder<SelectImageActivity> pickSingle(UCrop.Options options, Size size) {
        this.size = size;
        RxPaparazzo.SingleSelectionBuilder<SelectImageActivity> builder = RxPaparazzo
                .single(this)
                .setMaximumFileSizeInBytes(ONE_MEGABYTE_IN_BYTES)
                .size(size)
                .sendToMediaScanner();
        if (options != null) {
            builder.crop(options);
        }
        return builder;
    }
    private void processSingle(Observable<Response<SelectImageActivity, FileData>> observable) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Both checks must pass; otherwise the activity finishes without setResult, so
                    // the caller sees RESULT_CANCELED.
                    if (PickerUtil.checkResultCode(this, response.resultCode())
                            && response.resultCode() == RESULT_OK) {

                        if (response.data()!=null && response.data().getFile()!=null) {
                            fileData = response.data();
                            status = "true";
                            // The path returned by Tools.saveBitmapToFile, not the picked file, is
                            // what goes back as the "file" extra.
                            filePath = Tools.saveBitmapToFile(response.data().getFile());
                            // onBackPressed serves as the return path here, because it builds the
                            // result intent before finishing.
                            onBackPressed();
                        }
                    }
                    else
                    {
                        finish();
                    }

                }, throwable -> {
                    // On a picker error the activity finishes with no result intent, just as when
                    // the result code is rejected.
                    throwable.printStackTrace();
                    finish();
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Hardware back lands here too, and the result code is always RESULT_OK, so the caller
        // must read "update" to know whether a file was picked.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update",status);
        // Empty strings stand in for null, so the caller always receives all three extras as
        // strings.
        returnIntent.putExtra("file",filePath!=null ? ""+filePath : "");
        returnIntent.putExtra("file_name",fileData!=null && fileData.getFilename()!=null ? ""+fileData.getFilename() : "");
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public List<FileData> getFileDatas() {
        return fileDataList;
    }

    @Override
    public List<String> getFilePaths() {
        List<String> filePaths = new ArrayList<>();
        // Entries without a File are skipped, so this list can be shorter than getFileDatas.
        for (FileData fileData : fileDataList) {
            File file = fileData.getFile();
            if (file != null) {
                filePaths.add(file.getAbsolutePath());
            }
        }
        return filePaths;
    }

    @Override
    public Size getSize() {
        return size;
    }
}
