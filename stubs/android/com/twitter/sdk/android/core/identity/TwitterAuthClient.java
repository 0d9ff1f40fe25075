// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves: the
// email request of a session.
package com.twitter.sdk.android.core.identity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Answers with the email typed at login.
 */
public class TwitterAuthClient {

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        callback.success(new Result<>(session.getEmail()));
    }
}
