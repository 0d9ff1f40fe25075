// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves: the
// API client of a session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

/**
 * There is no Twitter backend here, so the account service answers from the session itself: the
 * user name is the id, the name and the screen name, and the email is the one typed at login.
 */
public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService() {
            @Override
            public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus,
                                                Boolean includeEmail) {
                User user = new User();
                user.idStr = session.getUserName();
                user.name = session.getUserName();
                user.screenName = session.getUserName();
                user.email = session.getEmail();
                user.profileImageUrlHttps = "";
                return new UserCall(user);
            }
        };
    }

    /**
     * A call that answers at once with the user.
     */
    private static class UserCall implements Call<User> {

        private final User user;
        private boolean executed;
        private boolean canceled;

        UserCall(User user) {
            this.user = user;
        }

        @Override
        public Response<User> execute() throws IOException {
            executed = true;
            return Response.success(user);
        }

        @Override
        public void enqueue(retrofit2.Callback<User> callback) {
            executed = true;
            callback.onResponse(this, Response.success(user));
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new UserCall(user);
        }

        @Override
        public Request request() {
            return new Request.Builder()
                    .url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
