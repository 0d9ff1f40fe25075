package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.LoginResponse;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.SplashActivity;
import com.zallatra.ui.activities.country.CountrySelectionActivity;
import com.zallatra.ui.activities.driver.DriverMainActivity;
import com.zallatra.ui.activities.driver.order.DriverOrdersListActivity;
import com.zallatra.ui.activities.information.IntroSliderActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.registration.SignUpActivity;
import com.zallatra.ui.activities.registration.StartUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start-up and onboarding: routing from SplashActivity, the tutorial slider, the
 * first-run language and country choice, sign in / sign up / guest, and the guidelines from the
 * drawer, each followed from the program's start against the server.
 */
public class OnboardingTest extends AppTest {

    private final Settings settings = new Settings(RuntimeEnvironment.getApplication());

    /** A fresh install opens the intro in its launch flow. */
    @Test
    public void freshInstallOpensTheIntro() throws Exception {
        Activity splash = start(SplashActivity.class, null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroSliderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("false", next.getStringExtra("back"));
    }

    /** A guest who skipped sign-in goes straight to the main screen, whose home tab loads. */
    @Test
    public void guestOpensMainWithHome() throws Exception {
        pickCountry();
        settings.setSkipped(true);

        Activity main = follow(start(SplashActivity.class, null));

        assertTrue(main instanceof MainActivity);
        Activity home = ((TabActivity) main).getCurrentActivity();
        assertTrue(waitUntil(() -> texts(home).contains("Shop by category"), 10000));
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.loginLay).getVisibility());
    }

    /** A logged-in customer goes to the main screen, which shows who is signed in. */
    @Test
    public void customerOpensMainSignedIn() throws Exception {
        pickCountry();
        logIn("customer@example.com", "customer123");

        Activity splash = start(SplashActivity.class, null);
        assertNotNull(Settings.getCategoriesList(splash));
        Activity main = follow(splash);

        assertTrue(main instanceof MainActivity);
        assertTrue(waitUntil(() -> texts(((TabActivity) main).getCurrentActivity()).contains("Shop by category"), 10000));
        assertTrue(texts(header(main)).contains("Sara Adel"));
        assertEquals(View.GONE, header(main).findViewById(R.id.loginLay).getVisibility());
    }

    /** A logged-in driver goes to the driver screen, which starts its tabs. */
    @Test
    public void driverOpensDriverMain() throws Exception {
        pickCountry();
        logIn("driver@example.com", "driver123");

        Activity driver = follow(start(SplashActivity.class, null));

        assertTrue(driver instanceof DriverMainActivity);
        Activity orders = ((TabActivity) driver).getCurrentActivity();
        assertTrue(orders instanceof DriverOrdersListActivity);
        // The seeded driver's orders load and are listed.
        assertTrue(waitUntil(() -> orders.findViewById(R.id.recyclerview).getVisibility() == View.VISIBLE, 10000));
        assertFalse(driver.isFinishing());
    }

    /** The slider shows the local slide and the server's tutorial; skip leads on to the countries. */
    @Test
    public void introShowsTutorialAndSkipsToCountries() throws Exception {
        Activity intro = follow(start(SplashActivity.class, null));

        assertTrue(waitUntil(() -> intro.findViewById(R.id.parentLay).getVisibility() == View.VISIBLE, 10000));
        assertEquals(intro.getString(R.string.slider_title), ((TextView) intro.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(4, slides(intro));

        click(intro, R.id.skip);
        assertEquals(CountrySelectionActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** The countries the app serves are listed; picking one stores it and opens the start-up screen. */
    @Test
    public void pickingACountryStoresItAndOpensStartUp() throws Exception {
        Activity countries = toCountries();
        RecyclerView list = countries.findViewById(R.id.recyclerview);
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Egypt", ((TextView) list.getChildAt(0).findViewById(R.id.country_name)).getText().toString());

        list.getChildAt(1).performClick();
        settle();

        assertEquals("Jordan", settings.getCountry().getName());
        assertTrue(settings.isCountrySelected());
        assertEquals(StartUpActivity.class.getName(),
                shadowOf(countries).getNextStartedActivity().getComponent().getClassName());
        assertTrue(countries.isFinishing());
    }

    /** The language buttons store the language and restart the screen, which then lists in it. */
    @Test
    public void languageButtonsStoreItAndRestart() throws Exception {
        Activity countries = toCountries();

        click(countries, R.id.Arabic);
        assertEquals("ar", settings.getLanguage());
        assertTrue(countries.isFinishing());
        Activity arabic = follow(countries);
        RecyclerView list = arabic.findViewById(R.id.recyclerview);
        assertTrue(waitUntil(() -> list.getChildCount() > 0, 10000));
        assertEquals("مصر", ((TextView) list.getChildAt(0).findViewById(R.id.country_name)).getText().toString());

        click(arabic, R.id.English);
        assertEquals("en", settings.getLanguage());
        assertEquals(CountrySelectionActivity.class.getName(),
                shadowOf(arabic).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sign in and sign up open their screens. */
    @Test
    public void startUpOpensSignInAndSignUp() throws Exception {
        Activity startUp = toStartUp();
        click(startUp, R.id.signIn);
        assertTrue(follow(startUp) instanceof LoginActivity);

        // The country is picked now: the next launch skips the slider for the start-up screen.
        startUp = follow(follow(start(SplashActivity.class, null)));
        assertTrue(startUp instanceof StartUpActivity);
        click(startUp, R.id.signUp);
        assertTrue(follow(startUp) instanceof SignUpActivity);
    }

    /** Continue as a guest: the dialog's allow opens the main screen as a guest. */
    @Test
    public void guestSkipAllowedOpensMain() throws Exception {
        Activity startUp = toStartUp();
        settings.setCartCount(3);

        click(startUp, R.id.skip);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_positive).performClick();
        settle();

        assertTrue(settings.isSkipped());
        assertEquals(0, settings.getCartCount());
        assertFalse(dialog.isShowing());
        Activity main = follow(startUp);
        assertTrue(main instanceof MainActivity);
        assertTrue(waitUntil(() -> texts(((TabActivity) main).getCurrentActivity()).contains("Shop by category"), 10000));
    }

    /** Declining the dialog stays on the screen; skipping again goes straight in as a guest. */
    @Test
    public void guestSkipDeclinedThenSkipAgain() throws Exception {
        Activity startUp = toStartUp();

        click(startUp, R.id.skip);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_negative).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(startUp).getNextStartedActivity());
        assertFalse(startUp.isFinishing());

        click(startUp, R.id.skip);
        assertEquals(MainActivity.class.getName(),
                shadowOf(startUp).getNextStartedActivity().getComponent().getClassName());
    }

    /** The drawer's guidelines open the slider again; its skip just closes it. */
    @Test
    public void guidelinesReopenSliderAndSkipCloses() throws Exception {
        pickCountry();
        settings.setSkipped(true);
        Activity main = follow(start(SplashActivity.class, null));

        header(main).findViewById(R.id.guidelineLay).performClick();
        settle();
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals("true", next.getStringExtra("back"));
        Activity intro = follow(main);
        assertTrue(intro instanceof IntroSliderActivity);
        assertTrue(waitUntil(() -> intro.findViewById(R.id.parentLay).getVisibility() == View.VISIBLE, 10000));
        assertEquals(4, slides(intro));

        click(intro, R.id.skip);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    /** Splash on a fresh install, the intro, its skip, and the country screen. */
    private Activity toCountries() throws Exception {
        Activity intro = follow(start(SplashActivity.class, null));
        waitUntil(() -> intro.findViewById(R.id.parentLay).getVisibility() == View.VISIBLE, 10000);
        click(intro, R.id.skip);
        return follow(intro);
    }

    /** On to the start-up screen by picking the first country. */
    private Activity toStartUp() throws Exception {
        Activity countries = toCountries();
        RecyclerView list = countries.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getChildCount() > 0, 10000);
        list.getChildAt(0).performClick();
        settle();
        return follow(countries);
    }

    /** Stores the first country of the server's list as CountrySelectionActivity does. */
    private void pickCountry() {
        Country country = WebService.getInstance().getRouter().getCountries("", "en", 1)
                .toBlocking().first().getResponse().getCountries().get(0);
        settings.setCountry(country);
        settings.setCountrySelected(true);
    }

    /** Logs in through the app's Router and stores what LoginActivity stores on success. */
    private void logIn(String email, String password) {
        LoginResponse response = WebService.getInstance().getRouter()
                .customerLogin("en", email, password, settings.getCountry().getId()).toBlocking().first();
        Customer customer = response.getResponse().getUser();
        customer.setToken(response.getError().getToken());
        customer.setPassword_app(password);
        settings.setCustomerInfo(RuntimeEnvironment.getApplication(), customer);
        settings.setCustomerToken(response.getError().getToken());
        settings.setCustomerLogin(true);
        settings.setDriverLogin(customer.getIs_driver() != 0);
    }

    /** The slides the intro's pager holds: the local one and the server's tutorial. */
    private static int slides(Activity intro) {
        return ((ViewPager) intro.findViewById(R.id.smoolider)).getAdapter().getCount();
    }

    private static View header(Activity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** The visible texts under a screen or view, one string. */
    private static String texts(Object screen) {
        View view = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
