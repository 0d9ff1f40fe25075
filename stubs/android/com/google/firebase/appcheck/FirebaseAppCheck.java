// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), which no registry
// serves: no attestation is made here, so installing a provider does nothing.
package com.google.firebase.appcheck;

/**
 * Accepts a provider factory and does nothing with it.
 */
public class FirebaseAppCheck {

    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

    private FirebaseAppCheck() {
    }

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
    }
}
