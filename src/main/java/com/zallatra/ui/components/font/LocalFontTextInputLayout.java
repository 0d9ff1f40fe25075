package com.zallatra.ui.components.font;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Text input layout of the form screens. The app ships no font files, so the font is the theme's,
 * as for the other text views; the floating hint follows the typeface of the text it wraps.
 */
public class LocalFontTextInputLayout extends TextInputLayout {

    public LocalFontTextInputLayout(Context context) {
        super(context);
    }

    public LocalFontTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalFontTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
