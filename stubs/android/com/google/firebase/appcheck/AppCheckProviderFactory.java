// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), which no registry
// serves: the provider factory type.
package com.google.firebase.appcheck;

/**
 * What FirebaseAppCheck.installAppCheckProviderFactory takes.
 */
public interface AppCheckProviderFactory {
}
