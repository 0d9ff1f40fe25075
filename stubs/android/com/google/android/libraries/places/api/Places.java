// Stand-in for the Places SDK (com.google.android.libraries.places:places), which no usable
// registry version serves: initialisation.
package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Remembers that initialize ran. The search of the AutocompleteSupportFragment stand-in uses the
 * platform Geocoder, so the key is not used.
 */
public class Places {

    private static boolean initialized;

    private Places() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }
}
