/*
 * Drives the sign-up screen the way a user would and checks what follows. Most tests fill the form
 * with `fill`, tick the terms box, tap the sign-up button, and then read the intent of the next
 * screen it starts. They also check the customer, token and login list that `Settings` holds
 * afterwards. The activation tests continue from there: they start `ActivationAccountActivity`
 * with that intent and type the SMS code. Every test relies on the Egypt country that
 * `countryChosen` stores before it runs.
 */
package com.zallatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zallatra.data.model.Country;
import com.zallatra.data.model.Customer;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.registration.ActivationAccountActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.registration.SignUpActivity;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;


/**
 * Sign-up, phone verification after it and the language button of the sign-up screen
 *, through SignUpActivity and ActivationAccountActivity against the replacement server.
 */
public class SignUpTest extends AppTest {

    /**
     * Rebuilt before each test on the test application; tests read the stored customer, the token
     * and the language back through it.
     */
    private Settings settings;

    @Before
    public void countryChosen() {
        // What picking Egypt on the first run leaves behind.
        settings = new Settings(RuntimeEnvironment.getApplication());
        // The phone_code of 20 is what prefixes the mobile numbers expected below.
        settings.setCountry(new Gson().fromJson("{\"id\":1,\"name\":\"Egypt\",\"iso3\":\"EG\",\"phone_code\":\"20\"}", Country.class));
        settings.setCountrySelected(true);
    }

    @Test
    public void signUpStoresTheUserAndAsksForTheCode() {
        SignUpActivity screen = start(SignUpActivity.class, null);
        fill(screen, "Mona", "Hassan", "mona@example.com", "01112223334", "secret1");
        // The option chosen here is what the stored gender of 2 is checked against further down.
        tapSecondOption(screen);
        // Ticks the terms box; `termsMustBeAccepted` leaves this step out and expects a snackbar
        // instead of a request.
        click(screen, R.id.BySigningUp);
        click(screen, R.id.email_sign_up_button);

        Intent next = waitForNextScreen(screen);
        assertEquals(ActivationAccountActivity.class.getName(), next.getComponent().getClassName());
        // The country code comes first and the mobile loses its leading zero, so "01112223334"
        // becomes "201112223334".
        assertEquals("201112223334", next.getStringExtra("phone"));
        assertEquals("secret1", next.getStringExtra("password"));
        assertEquals("true", next.getStringExtra("login_register"));
        Customer stored = settings.getCustomerInfo(screen);
        assertEquals("mona@example.com", stored.getEmail());
        assertEquals(2, stored.getGender());
        // An is_confirm of 0 and the still logged-out state show that the account waits for its
        // SMS code.
        assertEquals(0, stored.getIs_confirm());
        assertTrue(settings.getCustomerTokenBearer().startsWith("bearer "));
        // The new user is also first in the list of accounts kept for logging in.
        assertEquals("mona@example.com", Settings.getUsersLogin(screen).get(0).getEmail());
        assertFalse(settings.isCustomerLogin());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen decodes the picked image to show it
    public void signUpWithPhotoSendsThePickedImage() throws Exception {
        SignUpActivity screen = start(SignUpActivity.class, null);
        File picked = smallImage();
        // The photo button opens the attach sheet, and its gallery button asks for
        // `SelectImageActivity`.
        click(screen, R.id.updatePhotoProfile);
        AttachBottomFragment sheet = fragment(screen, AttachBottomFragment.class);
        sheet.getView().findViewById(R.id.gallery_btn).performClick();
        settle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        // Answers that request the way `SelectImageActivity` does, with "update" set to "true" and
        // the path of the picked file.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("update", "true").putExtra("file", picked.getPath()));

        fill(screen, "Omar", "Said", "omar@example.com", "01223334445", "secret2");
        click(screen, R.id.BySigningUp);
        click(screen, R.id.email_sign_up_button);

        waitForNextScreen(screen);
        String image = settings.getCustomerInfo(screen).getImage();
        assertNotNull(image);
        // The stored image path is relative to the server, and the bytes downloaded from it must
        // equal the picked file, so the upload carried the file unchanged.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), get(server.baseUrl() + image));
    }

    @Test
    public void invalidFieldsAreMarkedAndNothingIsSent() {
        SignUpActivity screen = start(SignUpActivity.class, null);
        // Only the surname is valid here, so it alone must be left without an error; "123" is too
        // short for a phone and "abc" for a password.
        fill(screen, "", "Hassan", "not-an-email", "123", "abc");
        click(screen, R.id.BySigningUp);
        click(screen, R.id.email_sign_up_button);

        assertEquals(screen.getString(R.string.error_invalid_firstname), error(screen, R.id.firstname));
        assertEquals(screen.getString(R.string.error_invalid_email), error(screen, R.id.email));
        assertEquals(screen.getString(R.string.error_invalid_phone), error(screen, R.id.phone));
        assertEquals(screen.getString(R.string.error_invalid_password), error(screen, R.id.password));
        assertNull(error(screen, R.id.lastname));
        // Lets pending work run, so that a request sent despite the errors would show up as a
        // started screen.
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void termsMustBeAccepted() {
        SignUpActivity screen = start(SignUpActivity.class, null);
        fill(screen, "Mona", "Hassan", "mona@example.com", "01112223334", "secret1");
        // The terms box is never ticked, so the otherwise valid form must stop at the snackbar.
        tap(screen, R.id.email_sign_up_button);

        assertTrue(snackbarShown(screen, screen.getString(R.string.terms_and_conditionsAggree)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void takenEmailOrMobileShowsTheServersMessage() {
        SignUpActivity screen = start(SignUpActivity.class, null);
        // This email is already registered on the server, so the first attempt fails on it.
        fill(screen, "Mona", "Hassan", "customer@example.com", "01112223334", "secret1");
        click(screen, R.id.BySigningUp);
        tap(screen, R.id.email_sign_up_button);
        assertTrue(snackbarShown(screen, "The email has already been taken."));

        // The second attempt uses a free email but a mobile that is taken, so the mobile check is
        // reached on its own.
        type(screen, R.id.email, "mona@example.com");
        type(screen, R.id.phone, "01001234567");
        tap(screen, R.id.email_sign_up_button);
        assertTrue(snackbarShown(screen, "The mobile has already been taken."));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theSmsCodeActivatesTheNewAccountAndLogsIn() {
        Activity activation = signUpAndOpenActivation();
        // The code is looked up for the full international number with a plus. No button is
        // tapped: typing the code is enough to bring on the next screen.
        type(activation, R.id.txt_pin_entry, smsCode("+201112223334"));
        Intent login = waitForNextScreen(activation);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, settings.getCustomerInfo(activation).getIs_confirm());

        // `LoginActivity` is started with the very intent the activation screen produced, and only
        // after it does the customer count as logged in.
        Activity welcome = start(LoginActivity.class, login);
        Intent main = waitForNextScreen(welcome);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(settings.isCustomerLogin());
        assertEquals("mona@example.com", settings.getCustomerInfo(welcome).getEmail());
    }

    @Test
    public void aWrongCodeIsRefused() {
        Activity activation = signUpAndOpenActivation();
        // With the code field still empty, tapping the button must not start anything.
        click(activation, R.id.ActivationAccount_btn);
        assertNull(shadowOf(activation).getNextStartedActivity());
        String code = smsCode("+201112223334");
        // Picks a six-digit code sure to differ from the real one: "111111" if the real code
        // happens to be "000000", otherwise "000000".
        type(activation, R.id.txt_pin_entry, code.equals("000000") ? "111111" : "000000");
        // The server's refusal comes back asynchronously, so this waits up to 5000 ms for the
        // field's error.
        waitUntil(() -> error(activation, R.id.txt_pin_entry) != null, 5000);

        assertEquals("The verification code is invalid.", error(activation, R.id.txt_pin_entry));
        assertNull(shadowOf(activation).getNextStartedActivity());
        // A refused code leaves the account unconfirmed.
        assertEquals(0, settings.getCustomerInfo(activation).getIs_confirm());
    }

    @Test
    public void languageButtonSwitchesToArabicRightToLeft() {
        // Built directly, so the controller is kept, and its `get` returns the activity that the
        // language switch recreates.
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class).setup();
        SignUpActivity before = controller.get();
        settle();
        click(before, R.id.language);

        assertEquals("ar", settings.getLanguage());
        SignUpActivity after = controller.get();
        // A different instance proves the screen was recreated instead of just relabelled.
        assertNotSame(before, after);
        assertEquals(View.LAYOUT_DIRECTION_RTL, after.getWindow().getDecorView().getLayoutDirection());
    }

    /** Signs Mona up through the form and opens the activation screen it starts. */
    private static Activity signUpAndOpenActivation() {
        SignUpActivity signUp = start(SignUpActivity.class, null);
        fill(signUp, "Mona", "Hassan", "mona@example.com", "01112223334", "secret1");
        click(signUp, R.id.BySigningUp);
        click(signUp, R.id.email_sign_up_button);
        // Starting activation with the intent sign-up produced hands it the phone, password and
        // login_register extras.
        return start(ActivationAccountActivity.class, waitForNextScreen(signUp));
    }

    /**
     * Types the five text fields in form order, then answers the birth date picker.
     */
    private static void fill(Activity screen, String name, String surname, String email, String mobile, String password) {
        type(screen, R.id.firstname, name);
        type(screen, R.id.lastname, surname);
        type(screen, R.id.email, email);
        type(screen, R.id.phone, mobile);
        type(screen, R.id.password, password);
        // The birth date field opens a date picker.
        click(screen, R.id.birth_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `DatePicker` months count from zero, so 4 is May, giving 17 May 1995.
        picker.updateDate(1995, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's callback fill the field before the caller goes on.
        settle();
    }

    /**
     * Returns the first fragment of the type among those this activity's support fragment manager
     * holds. If there is none, the test fails with an `AssertionError` naming the type.
     */
    private static <T extends Fragment> T fragment(SignUpActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
