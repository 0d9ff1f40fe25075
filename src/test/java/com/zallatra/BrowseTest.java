package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallatra.app.Constants;
import com.zallatra.server.MarketServer;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.information.UpdateActivity;
import com.zallatra.ui.activities.category.CategoryListActivity;
import com.zallatra.ui.activities.filter.FilterCityActivity;
import com.zallatra.ui.fragments.home.AllAdsListFragment;
import com.zallatra.ui.fragments.home.BuyOnlineFragment;
import com.zallatra.ui.fragments.home.CategoriesListFragment;
import com.zallatra.ui.activities.HomeActivity;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.List;

/**
 * Browsing and discovery (jobs.md D1-D16): home, categories, online shopping, stores, the product
 * list with its filter, search, a product, history and timeline, profiles, store pages, follows
 * and shared links, against the replacement server.
 */
public class BrowseTest extends AppTest {

    private Settings settings;

    @Before
    public void chooseCountry() {
        settings = egyptChosen();
    }

    // ---- D1 home --------------------------------------------------------------------------

    @Test
    public void homeShowsRowsThatOpenTheirTargets() throws Exception {
        HomeActivity home = home();
        RecyclerView rows = home.findViewById(R.id.recyclerview_best);
        assertTrue(waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4, 5000));
        assertTrue(texts(rows, R.id.name).containsAll(Arrays.asList("Shop by category", "New arrivals", "Stores")));

        item(row(rows, 0), 0);
        Intent category = startedScreen(ProductsListActivity.class);
        assertEquals("Electronics", ((com.zallatra.data.model.Category) category.getSerializableExtra("category")).getName());
        item(row(rows, 1), 0);
        assertEquals("17", startedScreen(ProductViewActivity.class).getStringExtra("product_id"));
        item(row(rows, 2), 1);
        assertEquals("2", startedScreen(StoreDetailsActivity.class).getStringExtra("store_id"));
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("https://marketplace.example/en/store/1", startedScreens().get(0).getDataString());

        click(home, R.id.buyOnline_image);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabsLay).getVisibility());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aNewerVersionOffersTheUpdate() throws Exception {
        serve("home", "{\"android_version\": 178, \"android_desc\": \"Faster search.\"}");
        HomeActivity home = home();
        Activity update = follow(home);
        assertTrue(update instanceof UpdateActivity);
        assertEquals("Faster search.", ((TextView) update.findViewById(R.id.update_desc)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.later_btn).getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aForcedVersionClosesHomeBehindTheUpdate() throws Exception {
        serve("home", "{\"android_version\": 179, \"force_android_version\": 179}");
        HomeActivity home = home();
        Activity update = follow(home);
        assertTrue(home.isFinishing());
        assertEquals(View.GONE, update.findViewById(R.id.later_btn).getVisibility());
    }

    // ---- D2 all ads -----------------------------------------------------------------------

    @Test
    public void allAdsListsCategoriesWithTheirProducts() throws Exception {
        HomeActivity home = home();
        click(home, R.id.ads_image);
        View page = page(home, AllAdsListFragment.class);
        RecyclerView categories = page.findViewById(R.id.recyclerview);
        assertTrue(waitUntil(() -> categories.getAdapter().getItemCount() == 4, 5000));
        assertEquals(Arrays.asList("Electronics", "Fashion", "Home & Garden", "Cars"), shown(categories, R.id.name));

        item(categories, 1);
        Activity list = start(ProductsListActivity.class, startedScreen(ProductsListActivity.class));
        assertEquals("Results 6 / 6", result(list));
        assertEquals(Arrays.asList("Cotton skirt", "Evening dress", "Wool jacket", "Linen shirt", "Summer dress", "Cotton shirt"),
                names(list));

        page.findViewById(R.id.viewAll_lay).performClick();
        Activity all = start(ProductsListActivity.class, startedScreen(ProductsListActivity.class));
        assertEquals("Results 16 / 16", result(all));
    }

    // ---- D3 category tree ------------------------------------------------------------------

    @Test
    public void categoryTreeDrillsDownToProducts() throws Exception {
        HomeActivity home = home();
        click(home, R.id.category_image);
        RecyclerView grid = page(home, CategoriesListFragment.class).findViewById(R.id.recyclerview);
        assertTrue(waitUntil(() -> grid.getAdapter().getItemCount() == 4, 5000));

        item(grid, 0);
        Activity electronics = start(CategoryListActivity.class, startedScreen(CategoryListActivity.class));
        RecyclerView subCategories = electronics.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Mobiles", "Laptops"), shown(subCategories, R.id.name));
        item(subCategories, 0);
        Activity mobiles = start(CategoryListActivity.class, startedScreen(CategoryListActivity.class));
        item(mobiles.findViewById(R.id.recyclerview), 0);
        Activity list = start(ProductsListActivity.class, startedScreen(ProductsListActivity.class));
        assertEquals(Arrays.asList("Samsung Galaxy A54, 256 GB", "iPhone 12, 128 GB"), names(list));
    }

    @Test
    public void typingTwoLettersSearchesTheCategories() throws Exception {
        HomeActivity home = home();
        click(home, R.id.category_image);
        View page = page(home, CategoriesListFragment.class);
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        ((SearchView) page.findViewById(R.id.searchView)).setQuery("l", false);
        settle();
        assertEquals(4, grid.getAdapter().getItemCount());
        ((SearchView) page.findViewById(R.id.searchView)).setQuery("lap", false);
        assertTrue(waitUntil(() -> grid.getAdapter().getItemCount() == 1, 5000));
        assertEquals(Arrays.asList("Electronics - Laptops"), shown(grid, R.id.name));
    }

    // ---- D4 buy online --------------------------------------------------------------------

    @Test
    public void buyOnlineShowsOnlineProductsOfTheChosenCity() throws Exception {
        HomeActivity home = home();
        click(home, R.id.buyOnline_image);
        View page = page(home, BuyOnlineFragment.class);
        RecyclerView categories = page.findViewById(R.id.recyclerview_category);
        RecyclerView products = page.findViewById(R.id.recyclerview_all);
        assertTrue(waitUntil(() -> categories.getAdapter().getItemCount() == 4 && products.getAdapter().getItemCount() == 10, 5000));

        page.findViewById(R.id.selectCityLay).performClick();
        Intent request = startedScreen(FilterCityActivity.class);
        Activity cities = start(FilterCityActivity.class, request);
        item(cities.findViewById(R.id.recyclerview), 1);
        press(cities.findViewById(R.id.apply_lay));
        shadowOf(home).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(waitUntil(() -> products.getAdapter().getItemCount() == 2, 5000));
        assertEquals(Arrays.asList("Coffee maker", "Non-stick pan set"), shown(products, R.id.name));
        assertEquals("Alexandria", ((TextView) page.findViewById(R.id.cityFilter)).getText().toString());
        assertEquals("Alexandria", settings.getCity().getName());

        item(categories, 1);
        RecyclerView subCategories = page.findViewById(R.id.recyclerview_subcategory);
        assertEquals(Arrays.asList("Men (3)", "Women (2)"), shown(subCategories, R.id.name));
    }

    // ---- helpers --------------------------------------------------------------------------

    /** Restarts the server with these fields of one part of its seed replaced (given as JSON). */
    private void serve(String key, String fields) throws Exception {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : new JsonParser().parse(fields).getAsJsonObject().entrySet()) {
            data.getAsJsonObject(key).add(field.getKey(), field.getValue());
        }
        File seed = File.createTempFile("data", ".json");
        seed.deleteOnExit();
        Files.write(seed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = new MarketServer(0, seed);
        server.start();
        Constants.APP_BASE_IMAGE = server.baseUrl();
        Constants.API_BASE_URL = server.baseUrl() + "api/";
    }

    /** The view of a page of the home pager. */
    private static View page(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No page " + type.getSimpleName());
    }

    /** The result line of a product list, once its products have arrived. */
    private static String result(Activity list) {
        TextView result = list.findViewById(R.id.result);
        waitUntil(() -> result.getText().length() > 0, 5000);
        return result.getText().toString();
    }

    /** The names of the products a product list shows. */
    private static List<String> names(Activity list) {
        return shown(list.findViewById(R.id.recyclerView), R.id.product_name);
    }

    /** The text of this view in each row of a list, scrolling to every row in turn. */
    private static List<String> shown(RecyclerView list, int id) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            found.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return found;
    }

    /** Signs in as the seeded customer and returns the home tab of the main screen. */
    private HomeActivity home() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        return (HomeActivity) main.getCurrentActivity();
    }

    /** The inner list of a home row. */
    private static RecyclerView row(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recyclerview);
    }

    /** Touches a view at its centre, as a finger would (ripple layouts hand the tap to their child). */
    private static void press(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Taps a row of a list. */
    private static void item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }
}
