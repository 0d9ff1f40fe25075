// Stand-in for Firebase App Check debug (com.google.firebase:firebase-appcheck-debug), which no
// registry serves: the debug provider factory.
package com.google.firebase.appcheck.debug;

import com.google.firebase.appcheck.AppCheckProviderFactory;

/**
 * The factory SplashActivity installs; the FirebaseAppCheck stand-in ignores it.
 */
public class DebugAppCheckProviderFactory implements AppCheckProviderFactory {

    private static final DebugAppCheckProviderFactory INSTANCE = new DebugAppCheckProviderFactory();

    private DebugAppCheckProviderFactory() {
    }

    public static DebugAppCheckProviderFactory getInstance() {
        return INSTANCE;
    }
}
