// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves: the
// value a successful Callback receives.
package com.twitter.sdk.android.core;

/**
 * Holds the session, email or user a request produced.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
