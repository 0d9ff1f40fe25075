package com.zallatra.ui.activities;

import android.app.Activity;
import android.content.Context;

/**
 * Checks the result code of an image pick.
 */
public class PickerUtil {

    /**
     * True only for RESULT_OK: a cancelled pick or a denied permission gives no image.
     */
    public static boolean checkResultCode(Context context, int resultCode) {
        return resultCode == Activity.RESULT_OK;
    }
}
