// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: the
// result of a sign-in.
package com.google.firebase.auth;

/**
 * What a successful signInWithCredential task holds.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
