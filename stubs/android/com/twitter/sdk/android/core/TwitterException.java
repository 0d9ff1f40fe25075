// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves: the
// failure passed to a Callback.
package com.twitter.sdk.android.core;

/**
 * Why a Twitter request failed.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
