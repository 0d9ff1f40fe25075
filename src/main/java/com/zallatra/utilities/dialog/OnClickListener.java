package com.zallatra.utilities.dialog;

/**
 * Simple interface that defines what to do when one of the buttons is clicked.
 {@link android.view.View.OnClickListener} alternative.
 */
public interface OnClickListener {
  /**
   * Called when the positive or negative button is clicked
   */
  void onClick();
}
