// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves: a
// session's OAuth token.
package com.twitter.sdk.android.core;

/**
 * The token and secret of a session. The stand-in has no Twitter backend, so both are empty.
 */
public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
