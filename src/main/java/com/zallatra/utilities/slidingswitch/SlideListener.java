package com.zallatra.utilities.slidingswitch;

/**
 * Told when the user moves a SlidingSwitch to its first or its second option.
 */
public interface SlideListener {
    void onFirstOptionSelected();

    void onSecondOptionSelected();
}
