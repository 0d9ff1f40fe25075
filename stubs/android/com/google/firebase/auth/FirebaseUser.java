// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: the
// signed-in user.
package com.google.firebase.auth;

/**
 * The user a phone credential signed in. The app only checks that there is one.
 */
public class FirebaseUser {

    FirebaseUser() {
    }
}
