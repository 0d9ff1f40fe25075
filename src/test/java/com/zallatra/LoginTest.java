/*
 * Drives LoginActivity and the screens it leads to inside Robolectric, then checks two things
 * after each action: the Intent of the screen it started and what Settings stored about the
 * log-in. The @Before method writes a chosen country into Settings before any screen starts, and
 * each test reads the same Settings back, so the log-in flags, the customer info and the bearer
 * token are the state that app and test share. The activation test chains three screens by
 * starting each one with the Intent the one before it launched. The language test keeps an
 * ActivityController because the language button recreates the activity.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.data.model.Country;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.driver.DriverMainActivity;
import com.zallatra.ui.activities.registration.ActivationAccountActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.fragments.customer.ForgetPasswordFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Log-in by phone or email, the activation of an unverified account met at log-in, the
 * remembered accounts, the forgotten password sheet and the language button of
 * LoginActivity, against the replacement server.
 */
public class LoginTest extends AppTest {

    /**
     * Built anew before each test over the test application, so it reads the very values
     * LoginActivity writes at log-in and log-out.
     */
    private Settings settings;

    @Before
    public void countryChosen() {
        // What picking Egypt on the first run leaves behind.
        settings = new Settings(RuntimeEnvironment.getApplication());
        // Gson fills Country by matching JSON keys to field names; the phone code 20 set here is
        // what the activation test expects in front of the typed number.
        settings.setCountry(new Gson().fromJson("{\"id\":1,\"name\":\"Egypt\",\"iso3\":\"EG\",\"phone_code\":\"20\"}", Country.class));
        settings.setCountrySelected(true);
    }

    @Test
    public void customerLogsInByPhone() {
        LoginActivity screen = start(LoginActivity.class, null);
        // Typed with a leading 0; wrongPasswordIsRefused types the same digits without it.
        type(screen, R.id.email, "01001234567");
        type(screen, R.id.password, "customer123");
        click(screen, R.id.loginNow);

        // The destination is read from the component of the Intent the screen started.
        Intent next = waitForNextScreen(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isCustomerLogin());
        assertFalse(settings.isDriverLogin());
        assertEquals(1, settings.getCustomerInfo(screen).getId());
        // The bearer is the lower-case word "bearer", one space, then the stored token: a token
        // "abc" would give "bearer abc".
        assertEquals("bearer " + settings.getCustomerInfo(screen).getToken(), settings.getCustomerTokenBearer());
    }

    @Test
    public void driverLogsInByEmail() {
        LoginActivity screen = start(LoginActivity.class, null);
        // Switches the form to email log-in; the country code box is hidden from then on, as the
        // next line checks.
        tapSecondOption(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.country_code).getVisibility());
        type(screen, R.id.email, "driver@example.com");
        type(screen, R.id.password, "driver123");
        click(screen, R.id.loginNow);

        Intent next = waitForNextScreen(screen);
        assertEquals(DriverMainActivity.class.getName(), next.getComponent().getClassName());
        // A driver log-in sets both flags, so code that checks isCustomerLogin alone also treats a
        // driver as signed in.
        assertTrue(settings.isCustomerLogin());
        assertTrue(settings.isDriverLogin());
        assertEquals("driver@example.com", settings.getCustomerInfo(screen).getEmail());
        assertTrue(settings.getCustomerTokenBearer().startsWith("bearer "));
    }

    @Test
    public void emptyFieldsAreMarked() {
        LoginActivity screen = start(LoginActivity.class, null);
        // With both fields empty, the email gets the required-field error but the password gets
        // the invalid-password error, and no screen is started.
        click(screen, R.id.loginNow);

        assertEquals(screen.getString(R.string.error_field_required), error(screen, R.id.email));
        assertEquals(screen.getString(R.string.error_invalid_password), error(screen, R.id.password));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity screen = start(LoginActivity.class, null);
        type(screen, R.id.email, "1001234567");
        type(screen, R.id.password, "wrong-password");
        tap(screen, R.id.loginNow);

        // The snackbar carries the refusal text exactly as the server words it.
        assertTrue(snackbarShown(screen, "The phone or email, or the password, is incorrect."));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(settings.isCustomerLogin());
        // After a refused log-in the bearer reads back as the empty string, not null.
        assertEquals("", settings.getCustomerTokenBearer());
    }

    @Test
    public void unverifiedAccountIsSentToActivationAndTheCodeLogsIn() {
        LoginActivity screen = start(LoginActivity.class, null);
        type(screen, R.id.email, "1004567890");
        type(screen, R.id.password, "pending123");
        click(screen, R.id.loginNow);

        Intent next = waitForNextScreen(screen);
        assertEquals(ActivationAccountActivity.class.getName(), next.getComponent().getClassName());
        // All three extras are strings: "true" as text, the phone as the country code 20 joined to
        // the typed 1004567890, and the password as typed, which the later log-in reuses.
        assertEquals("true", next.getStringExtra("login_register"));
        assertEquals("201004567890", next.getStringExtra("phone"));
        assertEquals("pending123", next.getStringExtra("password"));
        // Nothing is stored as logged in until the account is activated.
        assertFalse(settings.isCustomerLogin());

        Activity activation = start(ActivationAccountActivity.class, next);
        // smsCode is asked for the number in international form with a plus, that is the phone
        // extra above with "+" in front.
        type(activation, R.id.txt_pin_entry, smsCode("+201004567890"));
        Intent login = waitForNextScreen(activation);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // LoginActivity started with the Intent the activation screen sent signs in with no
        // typing, since the next screen it starts is MainActivity.
        Activity welcome = start(LoginActivity.class, login);
        Intent main = waitForNextScreen(welcome);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(settings.isCustomerLogin());
        // An is_confirm of 1 shows the stored customer info is the one from after activation.
        assertEquals(1, settings.getCustomerInfo(welcome).getIs_confirm());
    }

    @Test
    public void rememberedAccountLogsInWithOneTap() {
        LoginActivity first = start(LoginActivity.class, null);
        // Remember me starts ticked, so this first log-in stores the account without any extra
        // tap.
        assertTrue("remember me is ticked at first", ((CheckBox) first.findViewById(R.id.rememberMe)).isChecked());
        tapSecondOption(first);
        type(first, R.id.email, "customer@example.com");
        type(first, R.id.password, "customer123");
        click(first, R.id.loginNow);
        assertEquals(MainActivity.class.getName(), waitForNextScreen(first).getComponent().getClassName());
        // Signed out again, the account stays in the "login as" list.
        settings.logout();

        // logout cleared the log-in but not the remembered account, which this second
        // LoginActivity lists under loginAs.
        LoginActivity screen = start(LoginActivity.class, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginAs).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Row 0 is the account remembered above; findViewHolderForAdapterPosition returns null if
        // that row is not laid out, and the next line would then fail.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("customer@example.com", ((TextView) row.itemView.findViewById(R.id.email)).getText().toString());
        // One tap on the row logs in with no password typed on this screen.
        row.itemView.performClick();

        Intent next = waitForNextScreen(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isCustomerLogin());
        assertTrue(settings.getCustomerTokenBearer().startsWith("bearer "));
    }

    @Test
    public void forgottenPasswordSendsTheResetLink() {
        LoginActivity screen = start(LoginActivity.class, null);
        // The sheet's email EditText has the id email_sign_in_button; send_btn posts it to the
        // server.
        ForgetPasswordFragment sheet = openForgetPassword(screen);
        ((EditText) sheet.getView().findViewById(R.id.email_sign_in_button)).setText("customer@example.com");
        sheet.getView().findViewById(R.id.send_btn).performClick();

        assertTrue(snackbarShown(screen, screen.getString(R.string.resetLinkSent)));
    }

    @Test
    public void forgottenPasswordForAnUnknownEmailShowsTheServersError() {
        LoginActivity screen = start(LoginActivity.class, null);
        ForgetPasswordFragment sheet = openForgetPassword(screen);
        ((EditText) sheet.getView().findViewById(R.id.email_sign_in_button)).setText("nobody@example.com");
        sheet.getView().findViewById(R.id.send_btn).performClick();

        assertTrue(snackbarShown(screen, "We can't find a user with that email address."));
        // The progress indicator is hidden again after the server's error.
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void forgottenPasswordNeedsAValidEmail() {
        LoginActivity screen = start(LoginActivity.class, null);
        ForgetPasswordFragment sheet = openForgetPassword(screen);
        EditText email = sheet.getView().findViewById(R.id.email_sign_in_button);
        email.setText("nobody");
        sheet.getView().findViewById(R.id.send_btn).performClick();
        // settle lets queued work run before the field's error is read.
        settle();

        assertEquals(screen.getString(R.string.error_invalid_email), email.getError().toString());
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void languageButtonFlipsBetweenArabicAndEnglish() {
        // setup() takes the activity to the resumed state; the controller is kept because the
        // language click recreates the activity, and controller.get() then returns the new
        // instance, which assertNotSame below checks.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity english = controller.get();
        settle();
        // The screen starts in English, so the first click switches to "ar" with a right-to-left
        // layout.
        click(english, R.id.language);

        assertEquals("ar", settings.getLanguage());
        LoginActivity arabic = controller.get();
        assertNotSame(english, arabic);
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());

        // A second click goes back to "en" and a left-to-right layout.
        click(arabic, R.id.language);
        assertEquals("en", settings.getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, controller.get().getWindow().getDecorView().getLayoutDirection());
    }

    /**
     * Clicks the forgotten-password link, then scans the fragment manager for the sheet; throwing
     * an AssertionError with a message gives a clearer failure than a null sheet would.
     */
    private static ForgetPasswordFragment openForgetPassword(LoginActivity screen) {
        click(screen, R.id.forgetPassword);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ForgetPasswordFragment) {
                return (ForgetPasswordFragment) f;
            }
        }
        throw new AssertionError("the forgotten password sheet is not shown");
    }
}
