/*
 * Lists the window themes AlertDialog.Builder can choose between.
 */
package com.zallatra.utilities.dialog;

public enum Animation {
    POP,
    SIDE,
    SLIDE,
    ZOOM
}
