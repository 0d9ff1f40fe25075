// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves: the
// account returned by verifyCredentials.
package com.twitter.sdk.android.core.models;

/**
 * The profile fields the app reads.
 */
public class User {

    public String idStr;
    public String email;
    public String profileImageUrlHttps;
    public String name;
    public String screenName;
}
