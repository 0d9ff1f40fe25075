/*
 * Offers social sign-in through Facebook, Twitter and Google and turns the profile into a
 * Customer. After binding, onViewCreated sets up the three providers. Facebook and Twitter collect
 * profile data in nested asynchronous callbacks that end in signInSocial. signInSocial fixes up
 * the names, fills a Customer, opens ProfileUpdateSocialActivity and finishes the host activity.
 * Google sign-in is started from the host activity, so its result arrives there under RC_SIGN_IN.
 * Provider errors and cancels are ignored, leaving the screen as it was.
 */
package com.zallatra.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallatra.R;
import com.zallatra.data.model.Customer;
import com.zallatra.ui.activities.customer.update.ProfileUpdateSocialActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import rx.Subscription;

public class LoginWithFragment extends FragmentApp {
    @BindView(R.id.button_facebook_login)
    LoginButton loginFbButton;
    @BindView(R.id.twitter_login_button)
    public TwitterLoginButton loginTwButton;
    @BindView(R.id.login_progress)
    View progress;
    @BindView(R.id.sign_in_with)
    View signInWith;
    @BindView(R.id.login_with)
    View mLoginFormView;
    /**
     * Request code for the Google sign-in intent. The result reaches the host activity's
     * onActivityResult, because the activity starts the intent.
     */
    public static final int RC_SIGN_IN = 100;
    /**
     * Facebook reports the login result through this manager, which runs the registered callback
     * only once activity results are passed on to it.
     */
    public CallbackManager mCallbackManager;
    GoogleApiClient mGoogleApiClient;
    Subscription subscription;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding first fills the button fields that initializeFacebook and initializeTwitter then
        // configure.
        Spork.bind(this);
        initializeFacebook();
        initializeGoogle();
        initializeTwitter();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         return inflater.inflate(R.layout.partial_login_with, container, false);
    }

    private void initializeFacebook() {
        mCallbackManager = CallbackManager.Factory.create();
        loginFbButton.setBackgroundResource(R.drawable.ic_facebook);
        // Asks for email and basic profile access so the Graph request below can return those
        // fields.
        loginFbButton.setReadPermissions("email", "public_profile");
        // Callback registration
        loginFbButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Login itself gives only a token. The profile comes from a separate asynchronous
                // Graph "me" request made with the token now current.
                GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {


                                String f_name, l_name, email, id;

                                try {
                                    // A missing key falls back to its default value. Without a
                                    // JSON object no sign-in happens.
                                    JSONObject json = response.getJSONObject();
                                    if (json == null) {
                                        LoginManager.getInstance().logOut();
                                        return;
                                    }
                                    f_name = json.has("first_name") ? json.getString("first_name") : "User";
                                    l_name = json.has("last_name") ? json.getString("last_name") : "Name";
                                    email = json.has("email") ? json.getString("email") : "user@email.com";
                                    id = json.has("id") ? json.getString("id") : "123456789";

                                    // The Facebook id serves as both the provider id and the
                                    // facebook token, and the picture address is built from it.
                                    // For example, id 42 requests the large picture of user 42 at
                                    // 150 by 150 pixels.
                                    signInSocial(f_name, l_name, email, "https://graph.facebook.com/" + id + "/picture?type=large&width=150&height=150",
                                            "Facebook", id, id, "", "", "");



                                } catch (JSONException ignored) {
                                }
                                // The null-JSON branch, the normal path and the JSON-error path
                                // all log out. Every completed Graph response therefore ends the
                                // SDK login.
                                LoginManager.getInstance().logOut();
                            }


                        });


                Bundle parameters = new Bundle();
                parameters.putString("fields", "first_name,last_name, email");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

    }

    private void initializeTwitter() {
        loginTwButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {

                TwitterSession session = result.data;
                // Without an auth token nothing more happens. With one, the email is requested on
                // its own, because the session carries no email.
                if (session.getAuthToken() != null) {
                    TwitterAuthClient authClient = new TwitterAuthClient();
                    authClient.requestEmail(session, new Callback<String>() {
                        @Override
                        public void success(Result<String> result) {
                            // result.data is the user's email
                            getUserData(session, result.data);

                        }

                        // If the email request fails, the flow stops here and no sign-in takes
                        // place.
                        @Override
                        public void failure(TwitterException exception) {

                        }
                    });

                }
            }

            @Override
            public void failure(TwitterException exception) {

            }
        });


    }

    private void getUserData(final TwitterSession sessions, final String twitterEmail) {
        TwitterApiClient twitterApiClient = new TwitterApiClient(sessions);
        AccountService service = twitterApiClient.getAccountService();
        // The flags are includeEntities, skipStatus and includeEmail, so the user comes back with
        // entities, the latest status and the email where allowed.
        Call<User> call = service.verifyCredentials(true, false, true);
        call.enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> userResult) {
                User data = userResult.data;
                String twitterImage = "";
                String id = data.idStr;
                String email = data.email;
                String name;
                String lastname;
                // The email from requestEmail wins. The profile email is used only when that one
                // is null.
                email = twitterEmail != null ? twitterEmail : email;
                twitterImage = data.profileImageUrlHttps.replace("_normal", "");

                String thumbnail = "https://twitter.com/" + sessions.getUserName() + "/profile_image?size=bigger";
                try {
                    // The first two space-separated words become the first and last name, so "Ada
                    // Byron King" gives "Ada" and "Byron". A single word such as "Ada" makes index
                    // 1 throw, so the catch keeps the whole name and uses the screen name as the
                    // last name.
                    name = data.name.split(" ")[0];
                    lastname = data.name.split(" ")[1];
                } catch (Exception err) {
                    name = data.name;
                    lastname = data.screenName;
                }
                // Twitter passes its token and secret and leaves the Facebook and Google fields
                // empty.
                signInSocial(name, lastname, email, thumbnail, "Twitter",
                        id, "", "", sessions.getAuthToken().token, sessions.getAuthToken().secret);

            }

            @Override
            public void failure(TwitterException e) {

            }
        });

    }

    private void initializeGoogle() {
        // Asks for an ID token for the web client id held in resources, along with the user's
        // email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // requireNonNull throws if the fragment is detached. It is called from onViewCreated,
        // while the fragment is attached.
        mGoogleApiClient = new GoogleApiClient.Builder(Objects.requireNonNull(getActivity()))
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    @BindClick(R.id.button_facebook)
    private void facebook() {
        // The custom Facebook view clicks the SDK button, so the callback registered in
        // initializeFacebook handles the result.
        loginFbButton.performClick();
    }

    private void showProgressSocial(final boolean show) {
        // Visibility is set at once and again when the alpha animation ends, with show deciding
        // both. The fade uses the platform's short animation time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        progress.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }


    @BindClick(R.id.twitter_login)
    private void twitter() {
        loginTwButton.performClick();
    }


    @BindClick(R.id.google_login_button)
    private void google() {
        signIn();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Rx subscription when one is held. A null field leaves nothing to release.
        if (subscription != null)
            subscription.unsubscribe();
    }

    @Override
    public void onDestroyView() {
        // Disconnects the Google client that signIn connects, before the view is torn down.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onDestroyView();
    }

    @BindClick(R.id.button_custom_google_login)
    private void signIn() {

        // Reached from google() and from the custom Google button. The intent is started from the
        // activity, so its result goes to the activity and not to this fragment. The client is
        // connected only after the launch.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
        mGoogleApiClient.connect();
    }

    public void signInSocial(String firstname, String lastname, String email, String image,
                             String type, String id, String facebook_token, String google_token, String twitter_token, String twitter_secret) {


        // Names are fixed up case by case. A null first name with last name "Smith" gives "Smith"
        // and "". "Ann" with a null last name gives "Ann" and "". Both null give "User" and "". An
        // empty first name with "Smith" gives "Smith" and "".
        if (firstname == null && lastname != null && lastname.length() > 0) {
            firstname = lastname;
            lastname = "";
        } else if (lastname == null && firstname != null && firstname.length() > 0) {
            lastname = "";
        } else if (lastname == null && firstname == null) {
            firstname = "User";
            lastname = "";
        } else if (firstname.length() <= 0 && lastname != null && lastname.length() > 0) {
            firstname = lastname;
            lastname = "";
        }
        Customer customer = new Customer();
        // Country code 20 and gender 1 are the same for every social sign-up. Only the provider
        // data changes.
        customer.setCountry_code("20");
        customer.setEmail(email);
        customer.setGender(1);
        customer.setFacebook_id(facebook_token);
        customer.setGoogle_id(google_token);
        customer.setProvider_id(id);
        customer.setProvider(type);
        customer.setTwitter_token(twitter_token);
        customer.setTwitter_secret(twitter_secret);
        customer.setImage(image);
        customer.setName(firstname);
        customer.setS_name(lastname);

        // The Customer travels as the "customer" extra. The host activity is finished, so pressing
        // back does not return to this login screen.
        Intent intent = new Intent(getActivity(), ProfileUpdateSocialActivity.class);
        intent.putExtra("customer", customer);
        startActivity(intent);
        getActivity().finish();

    }
}
