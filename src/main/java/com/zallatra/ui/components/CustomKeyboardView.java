/*
 * Plain KeyboardView subclass with the constructor that layout inflation calls with a context and
 * XML attributes.
 */
package com.zallatra.ui.components;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class CustomKeyboardView extends KeyboardView {
    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
