package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Stores;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.category.CategoryStoreActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.information.ProductCountryActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.product.add.ProductEditActivity;
import com.zallatra.ui.activities.store.StoreActivity;
import com.zallatra.ui.activities.store.StoreListActivity;
import com.zallatra.ui.activities.store.StoreProductsActivity;
import com.zallatra.ui.activities.store.create.StoreAddActivity;
import com.zallatra.ui.activities.store.create.StoreAddSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The store owner's and the individual seller's jobs (jobs.md J1-J3, K1-K11): my sales and their
 * handling, creating, editing and deleting a store, my stores, a store's dashboard, its products,
 * orders, paid and unpaid sales, total sales, best sellers and followers, and sharing its link.
 */
public class StoresTest extends AppTest {

    private static final String CUSTOMER = "1001234567";
    private static final String OWNER = "1003456789";

    private Settings settings;

    @Before
    public void chooseCountry() {
        settings = egyptChosen();
    }

    // ---- K1 create a store --------------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the form and the success screen show the picked images
    public void createAStoreFromMyStoresWithLogoCoverCategoryPlaceAndMapPoint() throws Exception {
        Activity list = myStores(CUSTOMER, "customer123");
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_tv).getVisibility());
        click(list, R.id.add_bt);
        Intent adding = startedScreen(StoreAddActivity.class);
        Activity form = start(StoreAddActivity.class, adding);
        picture(form, R.id.customer_photo);
        picture(form, R.id.customer_photo2);
        click(form, R.id.selectCategory);
        Intent picking = startedScreen(CategoryStoreActivity.class);
        Activity categories = start(CategoryStoreActivity.class, picking);
        row(categories, R.id.categoryRecyclerView, 1);
        returnResult(form, picking, categories);
        click(form, R.id.selectCity);
        picking = startedScreen(CountryCityActivity.class);
        Activity cities = start(CountryCityActivity.class, picking);
        row(cities, R.id.recyclerview_city, 0);
        row(cities, R.id.recyclerview_region, 1);
        returnResult(form, picking, cities);
        type(form, R.id.offerTitle, "Sara's Corner");
        type(form, R.id.phone, "1001234567");
        type(form, R.id.details, "Phones and accessories.\nOpen daily.");
        type(form, R.id.address, "5 Road 9");
        mapPoint(form, R.id.location, 29.96, 31.25);
        click(form, R.id.actionAdvice);

        Intent done = waitForNextScreen(form);
        Activity success = start(StoreAddSuccessActivity.class, done);
        assertEquals("Sara's Corner", ((TextView) success.findViewById(R.id.title)).getText().toString());
        success.onBackPressed();
        returnResult(form, done, success);
        assertTrue(form.isFinishing());
        returnResult(list, adding, form);
        assertEquals(Arrays.asList("Sara's Corner"), texts(list.getWindow().getDecorView(), R.id.name));

        Stores store = myServerStores().get(0);
        assertEquals("Sara's Corner", store.getName());
        assertEquals("Phones and accessories.<br>Open daily.", store.getDesc());
        assertEquals("201001234567", store.getMobile());
        assertEquals("Maadi", store.getRegion().getName());
        assertEquals("Fashion", store.getCategories().get(0).getName());
        assertEquals(29.96, store.getLat(), 0);
        assertTrue(get(server.baseUrl() + store.getImage()).length > 0);
        assertTrue(get(server.baseUrl() + store.getBg()).length > 0);
    }

    @Test
    public void aStoreFormIsCheckedAndAnotherCountryThanMineIsSentToTheCountryNotice() throws Exception {
        Activity list = myStores(CUSTOMER, "customer123");
        click(list, R.id.add_bt);
        Activity form = start(StoreAddActivity.class, startedScreen(StoreAddActivity.class));
        type(form, R.id.offerTitle, "Sara's Corner");
        tap(form, R.id.actionAdvice);
        assertTrue(snackbarShown(form, form.getString(R.string.selectCategory)));
        assertNull(error(form, R.id.offerTitle));
        assertEquals(form.getString(R.string.addPhone), error(form, R.id.phone));
        assertEquals(form.getString(R.string.addDescription), error(form, R.id.details));
        assertEquals(form.getString(R.string.error_field_required), error(form, R.id.address));
        assertEquals(form.getString(R.string.selectCity2), error(form, R.id.selectCity));
        assertEquals(form.getString(R.string.selectCategory), error(form, R.id.category));
        assertNull(startedScreen(StoreAddSuccessActivity.class));
        assertTrue(myServerStores().isEmpty());

        Country jordan = new Country();
        jordan.setId(2);
        jordan.setPhone_code("962");
        settings.setCountry(jordan);
        click(list, R.id.add_bt);
        form = start(StoreAddActivity.class, startedScreen(StoreAddActivity.class));
        assertTrue(form.isFinishing());
        assertNotNull(startedScreen(ProductCountryActivity.class));
    }

    // ---- K3 delete a store --------------------------------------------------------------------

    @Test
    public void deleteAStoreFromMyStores() throws Exception {
        Activity list = myStores(OWNER, "owner123");
        assertEquals(Arrays.asList("Mona's Boutique"), texts(list.getWindow().getDecorView(), R.id.name));
        clickRow(list, R.id.recyclerview, 0, R.id.more);
        sheetButton(R.id.delete_btn);
        confirmDialog();

        Activity done = start(StoreAddSuccessActivity.class, startedScreen(StoreAddSuccessActivity.class));
        assertEquals("Your store Mona's Boutique has been deleted.", text(done, R.id.desc));
        assertTrue(texts(list.getWindow().getDecorView(), R.id.name).isEmpty());
        assertTrue(myServerStores().isEmpty());
        assertEquals(0, router().getMyAds(settings.getCustomerTokenBearer(), "3", 1, "en", "", 1).toBlocking().first()
                .getResponse().getActive().getTotal());
    }

    @Test
    public void someoneElsesStoreIsNotDeleted() throws Exception {
        Activity list = myStores(OWNER, "owner123");
        signIn(CUSTOMER, "customer123"); // the app now speaks for the customer, who owns no store
        clickRow(list, R.id.recyclerview, 0, R.id.more);
        sheetButton(R.id.delete_btn);
        confirmDialog();

        Activity done = start(StoreAddSuccessActivity.class, startedScreen(StoreAddSuccessActivity.class));
        assertEquals("The store was not found among yours.", text(done, R.id.desc));
        signIn(OWNER, "owner123");
        assertEquals("Mona's Boutique", myServerStores().get(0).getName());
    }

    // ---- K4 my stores -------------------------------------------------------------------------

    @Test
    public void myStoresFromTheProfileListEachStoreWithItsProductCount() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(OWNER, "owner123"));
        main.getTabWidget().getChildTabViewAt(4).performClick();
        settle();
        click(main.getCurrentActivity(), R.id.myStore_layout);
        Activity list = start(StoreListActivity.class, startedScreen(StoreListActivity.class));
        assertEquals(Arrays.asList("Mona's Boutique"), texts(list.getWindow().getDecorView(), R.id.name));
        assertEquals(Arrays.asList("2"), texts(list.getWindow().getDecorView(), R.id.adsCount));
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) list.findViewById(R.id.recyclerview)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void aGuestIsSentToLogInForMyStores() throws Exception {
        settings.setSkipped(true);
        Activity list = start(StoreListActivity.class, null);
        assertTrue(list.isFinishing());
        assertNotNull(startedScreen(LoginActivity.class));
    }

    // ---- K6 the store's products ---------------------------------------------------------------

    @Test
    public void aStoresProductsAreActivePassiveOrExpiredWithTheOwnerMenu() throws Exception {
        Activity dashboard = dashboard();
        click(dashboard, R.id.myProductsLay);
        Activity products = start(StoreProductsActivity.class, startedScreen(StoreProductsActivity.class));
        assertEquals(Arrays.asList("Summer dress", "Cotton shirt"), texts(products.getWindow().getDecorView(), R.id.product_name));
        assertEquals(products.getString(R.string.ActiveAdds) + "\n2", text(products, R.id.ActiveAdds));
        assertEquals(products.getString(R.string.PassiveAdds) + "\n1", text(products, R.id.PassiveAdds));
        assertEquals(products.getString(R.string.ExpiredAdds) + "\n1", text(products, R.id.ExpiredAdds));
        click(products, R.id.PassiveAdds);
        assertEquals(Arrays.asList("Silk scarf"), texts(products.getWindow().getDecorView(), R.id.product_name));
        click(products, R.id.ExpiredAdds);
        assertEquals(Arrays.asList("Denim jacket"), texts(products.getWindow().getDecorView(), R.id.product_name));

        clickRow(products, R.id.recyclerview, 0, R.id.setting);
        sheetButton(R.id.editPost_btn);
        assertEquals(21, ((Ads) startedScreen(ProductEditActivity.class).getSerializableExtra("post")).getId());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Signs in and opens My stores from the drawer of MainActivity. */
    private static Activity myStores(String phone, String password) throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(phone, password));
        main.findViewById(R.id.StoreLay).performClick();
        return start(StoreListActivity.class, startedScreen(StoreListActivity.class));
    }

    /** Signs in as the store owner and opens the dashboard of the store from My stores. */
    private static Activity dashboard() throws Exception {
        Activity list = myStores(OWNER, "owner123");
        row(list, R.id.recyclerview, 0);
        return start(StoreActivity.class, startedScreen(StoreActivity.class));
    }

    /** Taps a picture of the form and picks a small image from the gallery, as the picker screen returns it. */
    private static void picture(Activity form, int control) throws Exception {
        click(form, control);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_btn).performClick();
        settle();
        shadowOf(form).receiveResult(startedScreen(SelectImageActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        settle();
    }

    /**
     * Taps the form's map control: the app asks for the location permission, which is granted as
     * the user would, then opens the map picker, which saves the device's place.
     */
    private static void mapPoint(Activity form, int control, double latitude, double longitude) {
        click(form, control);
        ShadowActivity.PermissionsRequest request = shadowOf(form).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent pick = startedScreen(MapActivity.class);
        deviceIsAt(latitude, longitude);
        Activity map = start(MapActivity.class, pick);
        click(map, R.id.btn_save);
        returnResult(form, pick, map);
    }

    private static void clickRow(Activity screen, int list, int position, int control) {
        ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.findViewById(control).performClick();
        settle();
    }

    /** Taps a button of the bottom sheet on top. */
    private static void sheetButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void row(Activity screen, int list, int position) {
        ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Hands the result of a screen that has closed to the screen that opened it with this intent. */
    private static void returnResult(Activity opener, Intent opened, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(opener).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    private List<Stores> myServerStores() {
        int user = settings.getCustomerInfo(RuntimeEnvironment.getApplication()).getId();
        return router().getMyStoreList(settings.getCustomerTokenBearer(), user, user, 1, "en").toBlocking().first().getResponse().getStores();
    }

    private static Router router() {
        return WebService.getInstance().getRouter();
    }
}
