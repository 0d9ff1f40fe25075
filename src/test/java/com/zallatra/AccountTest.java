/*
 * Drives the account screens as a user would, on top of AppTest's helpers, against the local
 * server that AppTest starts for each test. Each test signs in (or stays a guest), taps through a
 * screen, and then checks three things: which screen was started next, what Settings now holds,
 * and whether the server still accepts the user's password or bearer token, asked directly through
 * the app's Router. Robolectric records started screens rather than opening them, so a test reads
 * the intent back from the application's queue and starts it itself. Reading that queue empties
 * it, so the order of reads matters.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Customer;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.customer.ProfileActivity;
import com.zallatra.ui.activities.customer.update.ChangePasswordActivity;
import com.zallatra.ui.activities.customer.update.ProfileUpdateSocialActivity;
import com.zallatra.ui.activities.driver.DriverMainActivity;
import com.zallatra.ui.activities.driver.DriverProfileActivity;
import com.zallatra.ui.activities.information.DeleteAccountActivity;
import com.zallatra.ui.activities.registration.ActivationAccountActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Account jobs after the first log-in: social sign-in through the Twitter
 * stand-in, signing out, deleting the account, changing the password, and a guest sent to log in
 * and back.
 */
@Config(shadows = {AccountTest.RealTabActivity.class, AccountTest.RealActivityGroup.class, AccountTest.RealTabHost.class,
        AccountTest.RealTabSpec.class})
public class AccountTest extends AppTest {

    /**
     * Robolectric's own shadows of these classes replace the tab host (a detached one, tabs that
     * start no activity); these run the framework code instead, so MainActivity and
     * DriverMainActivity host their tab activities as on a phone.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Set in chooseCountry and read by the helpers and assertions; each test gets fresh values.
    private Application app;
    private Settings settings;

    // JUnit runs AppTest's @Before methods first, so the server is up and the API base URL points
    // at it before the country is chosen here.
    @Before
    public void chooseCountry() {
        app = RuntimeEnvironment.getApplication();
        // Leaves Egypt (phone code "20") as the chosen country, which is why a typed "1009876543"
        // reaches the server as "201009876543".
        settings = egyptChosen();
    }

    // ---- social sign-in ----------------------------------------------------------------

    @Test
    public void twitterSignInOfAKnownEmailOpensMain() throws Exception {
        Activity social = twitterLogin("sara_tw", "customer@example.com");
        // The e-mail typed into the Twitter dialog arrives on the social form already filled in.
        assertEquals("customer@example.com", ((EditText) social.findViewById(R.id.email)).getText().toString());
        type(social, R.id.phone, "1001234567");
        click(social, R.id.save);
        // The form finishes only once the server's answer has come back; waitUntil keeps the main
        // looper running for up to five seconds until then.
        assertTrue(waitUntil(social::isFinishing, 5000));

        // startedScreen drains the whole started-activity queue, so a second call for a different
        // screen would find nothing.
        assertNotNull(startedScreen(MainActivity.class));
        assertTrue(settings.isCustomerLogin());
        assertEquals(1, settings.getCustomerInfo(app).getId());
        // The stored bearer must be accepted by the server for user 1, not just be kept locally.
        assertTrue(serverKnowsToken(settings.getCustomerTokenBearer(), 1));
    }

    @Test
    public void twitterSignInOfANewUserGoesToActivation() throws Exception {
        Activity social = twitterLogin("nadia_tw", "nadia@example.com");
        type(social, R.id.phone, "1009876543");
        click(social, R.id.save);
        assertTrue(waitUntil(social::isFinishing, 5000));

        Intent activation = startedScreen(ActivationAccountActivity.class);
        assertNotNull(activation);
        assertEquals("5", activation.getStringExtra("login"));
        // The test expects the country code in front of the typed number: "20" + "1009876543".
        assertEquals("201009876543", activation.getStringExtra("mobile"));
        // A new user is not logged in until activated, yet the customer and a token the server
        // accepts are already stored.
        assertFalse(settings.isCustomerLogin());
        assertEquals("nadia@example.com", settings.getCustomerInfo(app).getEmail());
        assertTrue(serverKnowsToken(settings.getCustomerTokenBearer(), settings.getCustomerInfo(app).getId()));
    }

    @Test
    public void socialFormRefusesABadPhoneAndATakenMobile() throws Exception {
        Activity social = twitterLogin("nadia_tw", "nadia@example.com");
        // A two-digit phone is refused on the form itself, shown as the field's error.
        type(social, R.id.phone, "12");
        click(social, R.id.save);
        assertEquals(social.getString(R.string.error_invalid_phone), ((EditText) social.findViewById(R.id.phone)).getError().toString());

        type(social, R.id.phone, "1001234567");
        click(social, R.id.save);
        // This mobile already belongs to the signed-in customer of the first test. The server
        // refuses it and the form stays open with the server's message in a snackbar.
        assertTrue(snackbarShown(social, "The mobile has already been taken."));
        assertFalse(social.isFinishing());
        assertFalse(settings.isCustomerLogin());
    }

    @Test
    public void googleSignInResultOpensTheSocialForm() throws Exception {
        Activity login = start(LoginActivity.class, null);
        click(login, R.id.google_login_button);
        // Takes the sign-in intent that the Google button started for a result. Answering that
        // same intent below is what routes the result back to LoginActivity.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // What the Google sign-in screen hands back (it cannot reach Google here).
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-777\",\"email\":\"laila@example.com\","
                + "\"givenName\":\"Laila\",\"familyName\":\"Hassan\",\"expirationTime\":\"4102444800\","
                + "\"obfuscatedIdentifier\":\"g-777\",\"grantedScopes\":[\"email\"]}");
        // Delivers the account under the "googleSignInAccount" extra, as a RESULT_OK from the
        // sign-in screen would.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        settle();

        assertTrue(login.isFinishing());
        // LoginActivity hands the form a Customer built from the Google account; the id fills
        // provider_id and google_id alike.
        Customer customer = (Customer) startedScreen(ProfileUpdateSocialActivity.class).getSerializableExtra("customer");
        assertEquals("Gmail", customer.getProvider());
        assertEquals("g-777", customer.getProvider_id());
        assertEquals("g-777", customer.getGoogle_id());
        assertEquals("Laila", customer.getName());
        assertEquals("laila@example.com", customer.getEmail());
    }

    // ---- sign out ----------------------------------------------------------------------

    @Test
    public void signOutFromTheDrawerEndsTheSession() throws Exception {
        // signIn returns the intent of the home screen that login started; starting it here gives
        // a signed-in MainActivity.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        // Kept before signing out, because sign-out clears the stored bearer to "", and the check
        // below needs the old token.
        String bearer = settings.getCustomerTokenBearer();
        main.findViewById(R.id.SignOutLay).performClick();
        // The drawer row only opens the app's confirm dialog; confirmDialog presses its positive
        // button and settles.
        confirmDialog();

        assertNotNull(startedScreen(LoginActivity.class));
        assertTrue(main.isFinishing());
        assertFalse(settings.isCustomerLogin());
        assertEquals("", settings.getCustomerTokenBearer());
        // serverKnowsToken turns the server's 401 into false, so this proves the token was ended
        // on the server too.
        assertFalse(serverKnowsToken(bearer, 1));
    }

    @Test
    public void signOutWithAnEndedSessionStillSignsOut() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        // A token the server does not know: sign-out must still clear the local session when the
        // server refuses it.
        settings.setCustomerToken("ended");
        main.findViewById(R.id.SignOutLay).performClick();
        confirmDialog();

        assertNotNull(startedScreen(LoginActivity.class));
        assertFalse(settings.isCustomerLogin());
        assertEquals("", settings.getCustomerTokenBearer());
    }

    @Test
    public void driverSignsOutFromTheProfileTab() throws Exception {
        DriverMainActivity driverMain = (DriverMainActivity) start(DriverMainActivity.class, signIn("1002345678", "driver123"));
        String bearer = settings.getCustomerTokenBearer();
        // Tab index 4 is the driver's profile, as the next assertion checks. getCurrentActivity
        // works only because the tab shadows run the real tab host.
        driverMain.getTabHost().setCurrentTab(4);
        settle();
        Activity profile = driverMain.getCurrentActivity();
        assertTrue(profile instanceof DriverProfileActivity);
        click(profile, R.id.signOut);
        confirmDialog();

        assertNotNull(startedScreen(LoginActivity.class));
        assertFalse(settings.isCustomerLogin());
        // User 2 is the driver signed in above.
        assertFalse(serverKnowsToken(bearer, 2));
    }

    // ---- delete my account -------------------------------------------------------------

    @Test
    public void deleteAccountFromTheDrawer() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        main.findViewById(R.id.deleteAccountLay).performClick();
        // The drawer click only records the start; the test opens DeleteAccountActivity with that
        // recorded intent.
        Activity delete = start(DeleteAccountActivity.class, startedScreen(DeleteAccountActivity.class));
        click(delete, R.id.submit);
        confirmDialog();

        assertEquals("Your account has been deleted.", ((TextView) delete.findViewById(R.id.accountDeleted)).getText().toString());
        // The screen shows the deleted message first and finishes later, so this wait is longer
        // than the others.
        assertTrue(waitUntil(delete::isFinishing, 6000));
        assertNotNull(startedScreen(LoginActivity.class));
        assertFalse(settings.isCustomerLogin());
        // After deletion the server no longer logs this user in.
        assertFalse(serverAcceptsLogin("201001234567", "customer123"));
    }

    @Test
    public void deleteAccountWithAnEndedSessionSignsOut() throws Exception {
        start(MainActivity.class, signIn("1001234567", "customer123"));
        settings.setCustomerToken("ended");
        // Opened directly with a plain intent; the session is the one MainActivity was started
        // with.
        Activity delete = start(DeleteAccountActivity.class, null);
        click(delete, R.id.submit);
        confirmDialog();

        assertTrue(delete.isFinishing());
        assertNotNull(startedScreen(LoginActivity.class));
        assertFalse(settings.isCustomerLogin());
        // The server refused the ended token, so the account still exists, yet the app signs out.
        assertTrue(serverAcceptsLogin("201001234567", "customer123"));
    }

    // ---- change password --------------------------------------------------------------

    @Test
    public void changePasswordFromTheProfileSettingsTab() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        main.findViewById(R.id.user_profile_Lay).performClick();
        settle();
        Activity profile = main.getCurrentActivity();
        assertTrue(profile instanceof ProfileActivity);
        // The button is waited for rather than clicked at once, since the profile tab may not show
        // it immediately.
        assertTrue(waitUntil(() -> profile.findViewById(R.id.changePassword) != null, 5000));
        click(profile, R.id.changePassword);

        Activity change = start(ChangePasswordActivity.class, startedScreen(ChangePasswordActivity.class));
        type(change, R.id.old_password, "customer123");
        type(change, R.id.password, "fresh456");
        type(change, R.id.confirm_password, "fresh456");
        click(change, R.id.save);
        assertTrue(waitUntil(change::isFinishing, 5000));

        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertTrue(serverAcceptsLogin("201001234567", "fresh456"));
        // The old password must stop working, not only the new one start working.
        assertFalse(serverAcceptsLogin("201001234567", "customer123"));
    }

    @Test
    public void driverWithAWrongCurrentPasswordIsRefused() throws Exception {
        DriverMainActivity driverMain = (DriverMainActivity) start(DriverMainActivity.class, signIn("1002345678", "driver123"));
        driverMain.getTabHost().setCurrentTab(4);
        settle();
        // The driver's profile tab carries its own change-password button.
        click(driverMain.getCurrentActivity(), R.id.changePassword);

        Activity change = start(ChangePasswordActivity.class, startedScreen(ChangePasswordActivity.class));
        type(change, R.id.old_password, "wrong123");
        type(change, R.id.password, "fresh456");
        type(change, R.id.confirm_password, "fresh456");
        click(change, R.id.save);
        assertTrue(snackbarShown(change, "The old password is incorrect."));
        assertFalse(change.isFinishing());
        // A refused request leaves the driver's password as it was.
        assertTrue(serverAcceptsLogin("201002345678", "driver123"));
    }

    @Test
    public void newPasswordsThatDoNotMatchAreNotSent() throws Exception {
        signIn("1001234567", "customer123");
        Activity change = start(ChangePasswordActivity.class, null);
        type(change, R.id.old_password, "customer123");
        type(change, R.id.password, "fresh456");
        type(change, R.id.confirm_password, "fresh457");
        // The two new passwords differ by one digit; the form shows the error and sends no
        // request.
        click(change, R.id.save);

        assertEquals(change.getString(R.string.passwordsNotMatch),
                ((EditText) change.findViewById(R.id.confirm_password)).getError().toString());
        assertFalse(change.isFinishing());
        assertTrue(serverAcceptsLogin("201001234567", "customer123"));
    }

    @Test
    public void changePasswordWithAnEndedSessionOpensLogin() throws Exception {
        signIn("1001234567", "customer123");
        settings.setCustomerToken("ended");
        Activity change = start(ChangePasswordActivity.class, null);
        type(change, R.id.old_password, "customer123");
        type(change, R.id.password, "fresh456");
        type(change, R.id.confirm_password, "fresh456");
        click(change, R.id.save);
        // With an ended token the form finishes and sends the user to log in, instead of showing
        // an error.
        assertTrue(waitUntil(change::isFinishing, 5000));

        assertNotNull(startedScreen(LoginActivity.class));
        assertFalse(settings.isCustomerLogin());
        assertTrue(serverAcceptsLogin("201001234567", "customer123"));
    }

    // ---- a guest asked to log in, then returned ---------------------------------------

    @Test
    public void guestLoggingInForChatReturnsToMain() throws Exception {
        // A guest: skipped the login, so actions that need an account send them to LoginActivity.
        settings.setSkipped(true);
        MainActivity main = (MainActivity) start(MainActivity.class, null);
        click(main, R.id.toolbarChat);
        // The redirect flag tells LoginActivity to return to the waiting screen instead of opening
        // a new home.
        assertTrue(settings.isRedirectLogin());

        // startedScreen has already drained the queue here, so the emptiness checked below covers
        // only what login starts.
        Activity login = start(LoginActivity.class, startedScreen(LoginActivity.class));
        type(login, R.id.email, "1001234567");
        type(login, R.id.password, "customer123");
        click(login, R.id.loginNow);
        assertTrue(waitUntil(login::isFinishing, 5000));

        // No screen started: the login simply finishes, back onto the MainActivity that is still
        // open.
        assertTrue(startedScreens().isEmpty());
        assertTrue(settings.isCustomerLogin());
        assertTrue(settings.isLoggedNow());
        assertFalse(settings.isRedirectLogin());
        assertFalse(main.isFinishing());
    }

    @Test
    public void guestSkippingTheLoginReturnsToMain() throws Exception {
        settings.setSkipped(true);
        MainActivity main = (MainActivity) start(MainActivity.class, null);
        click(main, R.id.toolbarOrder);

        Activity login = start(LoginActivity.class, startedScreen(LoginActivity.class));
        // Skipping clears the redirect flag without logging in, and again starts no screen.
        click(login, R.id.skip);

        assertTrue(login.isFinishing());
        assertTrue(startedScreens().isEmpty());
        assertFalse(settings.isCustomerLogin());
        assertFalse(settings.isRedirectLogin());
    }

    // ---- helpers --------------------------------------------------------------------------

    /** Opens LoginActivity, taps the Twitter button and fills its dialog; returns the social form. */
    private Activity twitterLogin(String userName, String email) throws Exception {
        Activity login = start(LoginActivity.class, null);
        click(login, R.id.twitter_login);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // collect walks the dialog depth-first in layout order, so the first EditText found is the
        // user name and the second the e-mail.
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(userName);
        fields.get(1).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The login screen finishes once the dialog is accepted, after starting the social form.
        assertTrue(login.isFinishing());
        return start(ProfileUpdateSocialActivity.class, startedScreen(ProfileUpdateSocialActivity.class));
    }

    // Adds to the list every view of this type in the tree, parent before children, in child
    // order.
    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /** Asks the server, through the app's Router, whether it logs this user in. */
    private static boolean serverAcceptsLogin(String login, String password) {
        // Blocks on the Router's observable and takes its first answer; isStatus on its error part
        // is true when the login succeeds.
        return WebService.getInstance().getRouter().customerLogin("en", login, password, 1)
                .toBlocking().first().getError().isStatus();
    }

    /** Asks the server, through the app's Router, whether this "bearer <token>" still acts for the user. */
    private static boolean serverKnowsToken(String bearer, int userId) {
        // A 401 means the token no longer acts for anyone and counts as false. Any other exception
        // is rethrown, so a server fault fails the test instead of reading as a rejected token.
        try {
            return WebService.getInstance().getRouter().getCustomer(bearer, userId, 1, "en")
                    .toBlocking().first().getError().isStatus();
        } catch (RuntimeException e) {
            if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                return false;
            }
            throw e;
        }
    }
}
