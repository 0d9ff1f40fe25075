/*
 * Converts an HTML string into styled Spanned text for display.
 */
package com.zallatra.tools;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

public class TextTransformer {
    /**
     * Renders html text
     *
     * @param html html text
     * @return Spanned
     */
    public static Spanned fromHtml(String html) {
        // Null or empty input yields an empty SpannedString; API 24 and later use the legacy-mode
        // overload, older versions the single-argument one.
        if (html == null || html.length() == 0)
            return new SpannedString("");
        else
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }
}
