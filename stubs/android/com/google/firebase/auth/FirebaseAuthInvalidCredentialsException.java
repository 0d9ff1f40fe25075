// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: the
// failure for a wrong verification code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * The exception of a sign-in task whose code does not match the one sent.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
