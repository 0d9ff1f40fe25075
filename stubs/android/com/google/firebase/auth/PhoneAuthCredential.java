// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: a
// verification id with the code the user typed.
package com.google.firebase.auth;

/**
 * Made by PhoneAuthProvider.getCredential and passed to FirebaseAuth.signInWithCredential.
 */
public class PhoneAuthCredential {

    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
