// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves: the
// session of a logged-in user.
package com.twitter.sdk.android.core;

/**
 * The user name and email typed into the TwitterLoginButton stand-in, with an empty token.
 */
public class TwitterSession {

    private final TwitterAuthToken authToken;
    private final String userName;
    private final String email;

    public TwitterSession(TwitterAuthToken authToken, String userName, String email) {
        this.authToken = authToken;
        this.userName = userName;
        this.email = email;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Read by the stand-ins of TwitterAuthClient and TwitterApiClient.
     */
    public String getEmail() {
        return email;
    }
}
