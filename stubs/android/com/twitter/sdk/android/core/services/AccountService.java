// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves: the
// account API.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;

/**
 * Returns the logged-in account.
 */
public interface AccountService {

    Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail);
}
