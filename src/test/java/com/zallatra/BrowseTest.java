/*
 * Drives the app's browsing screens under Robolectric against a local MarketServer seeded from a
 * JSON file. For each screen it checks what the screen lists, what the screen sends to the next
 * one, and what the server holds afterwards. A test signs in or marks the user as a guest, starts
 * a screen with an intent, and taps views through the click, press and item helpers. It then reads
 * rows back with shown; any screen a tap launches is picked up with startedScreen and, where the
 * test goes on, started in turn. Picker results are handed back explicitly with receiveResult, and
 * server state is read straight through the shared Router so that follows, views and recent
 * searches are checked apart from the UI.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.Keyword;
import com.zallatra.server.MarketServer;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.information.UpdateActivity;
import com.zallatra.ui.activities.category.CategoryListActivity;
import com.zallatra.ui.activities.filter.FilterCityActivity;
import com.zallatra.ui.fragments.home.AllAdsListFragment;
import com.zallatra.ui.fragments.home.BuyOnlineFragment;
import com.zallatra.ui.fragments.home.CategoriesListFragment;
import com.zallatra.ui.fragments.home.HistoryListFragment;
import com.zallatra.ui.fragments.home.StoresListFragment;
import com.zallatra.ui.fragments.home.TimeLineListFragment;
import com.zallatra.ui.activities.store.StoreCategoryListActivity;
import com.zallatra.ui.activities.store.StoreAboutActivity;
import com.zallatra.ui.activities.store.StoreCommentActivity;
import com.zallatra.ui.activities.store.StoreProductsViewAsActivity;
import com.zallatra.ui.activities.store.follow.StoreFollowersActivity;
import com.zallatra.ui.activities.customer.ProfileAdvertisingActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.offer.OffersDetailsActivity;
import com.zallatra.ui.activities.order.OrdersDetailsActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.utilities.LinkActivity;
import com.zallatra.ui.activities.customer.follow.FollowersActivity;
import com.zallatra.ui.activities.customer.follow.FollowingActivity;
import com.zallatra.data.model.Stores;
import com.zallatra.ui.activities.HomeActivity;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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
 * Browsing and discovery: home, categories, online shopping, stores, the product
 * list with its filter, search, a product, history and timeline, profiles, store pages, follows
 * and shared links, against the replacement server.
 */
public class BrowseTest extends AppTest {

    /**
     * Shared session and country settings, prepared before each test; tests switch guest mode,
     * replace the token or read the chosen city back through it, and the keyword helper takes the
     * bearer token from it.
     */
    private Settings settings;

    /**
     * Runs before every test: it takes the country from egyptChosen, sets its currency code and
     * stores the country back, so screens that format prices with the code, such as the similar
     * prices on a product page ("350 EGP"), have it set.
     */
    @Before
    public void chooseCountry() {
        settings = egyptChosen();
        Country egypt = settings.getCountry();
        egypt.setCurrency_code("EGP");
        settings.setCountry(egypt);
    }

    // ---- home --------------------------------------------------------------------------

    @Test
    public void homeShowsRowsThatOpenTheirTargets() throws Exception {
        HomeActivity home = home();
        RecyclerView rows = home.findViewById(R.id.recyclerview_best);
        // The home list loads asynchronously, so the test waits until it has exactly five rows
        // before reading them; the fifth row's name is empty, and the assertion lists it as "".
        assertTrue(waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5, 5000));
        assertEquals(Arrays.asList("Shop by category", "New arrivals", "Stores", "Store deals", ""), shown(rows, R.id.name));

        // Each home row holds its own RecyclerView, which row fetches and item taps; entry 0 of
        // row 0 sends the whole Category object, while row 1 sends a product id and row 2 a store
        // id, both as strings.
        item(row(rows, 0), 0);
        Intent category = startedScreen(ProductsListActivity.class);
        assertEquals("Electronics", ((Category) category.getSerializableExtra("category")).getName());
        item(row(rows, 1), 0);
        assertEquals("17", startedScreen(ProductViewActivity.class).getStringExtra("product_id"));
        item(row(rows, 2), 1);
        assertEquals("2", startedScreen(StoreDetailsActivity.class).getStringExtra("store_id"));
        // The deals row is checked to hold four entries before its first one is tapped; that entry
        // sends offer id "1".
        assertEquals(4, row(rows, 3).getAdapter().getItemCount());
        item(row(rows, 3), 0);
        assertEquals("1", startedScreen(OffersDetailsActivity.class).getStringExtra("offer_id"));
        // Row 4 is scrolled to and settled before its holder is read, because
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        rows.scrollToPosition(4);
        settle();
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The last row does not name a screen: the start it makes carries a store link as its data
        // string.
        assertEquals("https://marketplace.example/en/store/1", startedScreens().get(0).getDataString());

        // The buy-online shortcut shows the tab strip and moves the home pager to index 2.
        click(home, R.id.buyOnline_image);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabsLay).getVisibility());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aNewerVersionOffersTheUpdate() throws Exception {
        // serve restarts the server with the home record's android_version and android_desc
        // replaced. The screen home then opens is the update screen with that description and a
        // visible Later button, while home itself stays open.
        serve("home", "{\"android_version\": 178, \"android_desc\": \"Faster search.\"}");
        HomeActivity home = home();
        // follow returns the screen that home moved on to, so its type and views can be checked.
        Activity update = follow(home);
        assertTrue(update instanceof UpdateActivity);
        assertEquals("Faster search.", ((TextView) update.findViewById(R.id.update_desc)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.later_btn).getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aForcedVersionClosesHomeBehindTheUpdate() throws Exception {
        // With force_android_version equal to the version, the update is compulsory: home finishes
        // behind the update screen and Later is hidden, leaving no way back.
        serve("home", "{\"android_version\": 179, \"force_android_version\": 179}");
        HomeActivity home = home();
        Activity update = follow(home);
        assertTrue(home.isFinishing());
        assertEquals(View.GONE, update.findViewById(R.id.later_btn).getVisibility());
    }

    // ---- all ads -----------------------------------------------------------------------

    @Test
    public void allAdsListsCategoriesWithTheirProducts() throws Exception {
        HomeActivity home = home();
        // The ads shortcut shows AllAdsListFragment; its category list loads with four entries in
        // seed order.
        click(home, R.id.ads_image);
        View page = page(home, AllAdsListFragment.class);
        RecyclerView categories = page.findViewById(R.id.recyclerview);
        assertTrue(waitUntil(() -> categories.getAdapter().getItemCount() == 4, 5000));
        assertEquals(Arrays.asList("Electronics", "Fashion", "Home & Garden", "Cars"), shown(categories, R.id.name));

        // Tapping category 1 sends a ProductsListActivity intent. Starting that intent lists six
        // products, and the result line reads "Results 6 / 6".
        item(categories, 1);
        Activity list = start(ProductsListActivity.class, startedScreen(ProductsListActivity.class));
        assertEquals("Results 6 / 6", result(list));
        assertEquals(Arrays.asList("Cotton skirt", "Evening dress", "Wool jacket", "Linen shirt", "Summer dress", "Cotton shirt"),
                names(list));

        // View all sends a list without a single category, so its result line counts every seeded
        // product: 16 of 16.
        page.findViewById(R.id.viewAll_lay).performClick();
        Activity all = start(ProductsListActivity.class, startedScreen(ProductsListActivity.class));
        assertEquals("Results 16 / 16", result(all));
    }

    // ---- category tree ------------------------------------------------------------------

    @Test
    public void categoryTreeDrillsDownToProducts() throws Exception {
        HomeActivity home = home();
        // The tree is walked one CategoryListActivity per level: the first category's screen lists
        // two subcategories, the first of those opens another level, and its first entry opens the
        // product list of two phones.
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

        // The filter opens on the model that the list shows.
        click(list, R.id.toolbarFilter);
        // The filter panel lives in the list's fragment1 container. Its model list has three
        // entries once loaded, and entry 1 starts with its select mark visible.
        RecyclerView models = list.findViewById(R.id.fragment1).findViewById(R.id.recyclerview_modelCategory);
        assertTrue(waitUntil(() -> models.getAdapter() != null && models.getAdapter().getItemCount() == 3, 5000));
        models.scrollToPosition(1);
        settle();
        assertEquals(View.VISIBLE, models.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select).getVisibility());
        // Unselecting it counts the whole of Mobiles, not every category.
        item(models, 1);
        // Only the suffix of the total is compared, because the words before the colon come from
        // the panel's own text; after the unselect it settles on 3 of 3.
        TextView total = list.findViewById(R.id.fragment1).findViewById(R.id.total);
        assertTrue(waitUntil(() -> total.getText().toString().endsWith(": 3/3"), 5000));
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
        item(grid, 0);
        Activity list = start(ProductsListActivity.class, startedScreen(ProductsListActivity.class));
        assertEquals(Arrays.asList("Dell XPS 13 laptop"), names(list));
    }

    // ---- buy online --------------------------------------------------------------------

    @Test
    public void buyOnlineShowsOnlineProductsOfTheChosenCity() throws Exception {
        HomeActivity home = home();
        click(home, R.id.buyOnline_image);
        View page = page(home, BuyOnlineFragment.class);
        RecyclerView categories = page.findViewById(R.id.recyclerview_category);
        RecyclerView products = page.findViewById(R.id.recyclerview_all);
        // Both lists load together, four categories and ten online products, before the city
        // picker is opened from the page.
        assertTrue(waitUntil(() -> categories.getAdapter().getItemCount() == 4 && products.getAdapter().getItemCount() == 10, 5000));

        page.findViewById(R.id.selectCityLay).performClick();
        Intent request = startedScreen(FilterCityActivity.class);
        // The picker runs as its own activity. Choosing row 1 and pressing apply sets its result
        // code and intent.
        Activity cities = start(FilterCityActivity.class, request);
        item(cities.findViewById(R.id.recyclerview), 1);
        press(cities.findViewById(R.id.apply_lay));
        // receiveResult has to be given the very intent that home started, so that intent is kept
        // from startedScreen. The picker's result code and data are then delivered to home, which
        // hosts the page.
        shadowOf(home).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The new city narrows the online products to two; the label shows the city and settings
        // stores it as the chosen city.
        assertTrue(waitUntil(() -> products.getAdapter().getItemCount() == 2, 5000));
        assertEquals(Arrays.asList("Coffee maker", "Non-stick pan set"), shown(products, R.id.name));
        assertEquals("Alexandria", ((TextView) page.findViewById(R.id.cityFilter)).getText().toString());
        assertEquals("Alexandria", settings.getCity().getName());

        // Choosing category 1 shows its subcategories with product counts in their names, for
        // example "Men (3)".
        item(categories, 1);
        RecyclerView subCategories = page.findViewById(R.id.recyclerview_subcategory);
        assertEquals(Arrays.asList("Men (3)", "Women (2)"), shown(subCategories, R.id.name));

        // Another city keeps the chosen category's subcategories on show.
        page.findViewById(R.id.selectCityLay).performClick();
        request = startedScreen(FilterCityActivity.class);
        cities = start(FilterCityActivity.class, request);
        item(cities.findViewById(R.id.recyclerview), 0);
        press(cities.findViewById(R.id.apply_lay));
        shadowOf(home).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The wait only checks that the list grew past the two products of the earlier city, not
        // an exact count.
        assertTrue(waitUntil(() -> products.getAdapter().getItemCount() > 2, 5000));
        assertEquals(View.VISIBLE, subCategories.getVisibility());
    }

    // ---- stores -------------------------------------------------------------------------

    @Test
    public void storesOfACategoryByCityAndNearMe() throws Exception {
        HomeActivity home = home();
        click(home, R.id.Stores_image);
        RecyclerView categories = page(home, StoresListFragment.class).findViewById(R.id.recyclerview);
        // The stores tab lists two categories once loaded; tapping the first sends a
        // StoreCategoryListActivity intent, whose screen shows two stores.
        assertTrue(waitUntil(() -> categories.getAdapter().getItemCount() == 2, 5000));
        assertEquals(Arrays.asList("Fashion", "Home & Garden"), shown(categories, R.id.name));

        item(categories, 0);
        Activity stores = start(StoreCategoryListActivity.class, startedScreen(StoreCategoryListActivity.class));
        RecyclerView list = stores.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Mona's Boutique", "Karim's Home Store"), shown(list, R.id.name));

        // cityFilter keeps the picker's request in cityRequest and returnResult reads it back, so
        // each pick must be returned before the next picker opens.
        Activity cities = cityFilter(stores, R.id.cityFilterLay);
        item(cities.findViewById(R.id.recyclerview), 1);
        press(cities.findViewById(R.id.apply_lay));
        returnResult(stores, cities);
        // Picking city row 1 leaves only store 2 in the list.
        assertEquals(Arrays.asList("Karim's Home Store"), shown(list, R.id.name));

        // deviceIsAt sets the device position before nearest is chosen; the stores are then listed
        // by that position. The first position keeps the seed order, and the second reverses it,
        // putting store 2 first.
        deviceIsAt(30.0444, 31.2357);
        cities = cityFilter(stores, R.id.cityFilterLay);
        click(cities, R.id.nearest);
        press(cities.findViewById(R.id.apply_lay));
        returnResult(stores, cities);
        // With nearest applied, the filter label shows the nearest string from resources instead
        // of a city name.
        assertEquals(cities.getString(R.string.nearest), ((TextView) stores.findViewById(R.id.cityFilter)).getText().toString());
        assertEquals(Arrays.asList("Mona's Boutique", "Karim's Home Store"), shown(list, R.id.name));
        deviceIsAt(31.2001, 29.9187);
        cities = cityFilter(stores, R.id.cityFilterLay);
        click(cities, R.id.nearest);
        press(cities.findViewById(R.id.apply_lay));
        returnResult(stores, cities);
        assertEquals(Arrays.asList("Karim's Home Store", "Mona's Boutique"), shown(list, R.id.name));

        item(list, 0);
        // After the reorder, row 0 is store 2, and the store page receives the whole Stores object
        // rather than an id string.
        assertEquals(2, ((Stores) startedScreen(StoreDetailsActivity.class).getSerializableExtra("store")).getId());
    }

    @Test
    public void nearMeAsksForTheLocationFirst() throws Exception {
        signIn("1001234567", "customer123");
        Activity list = start(ProductsListActivity.class, allAds());
        Activity cities = cityFilter(list, R.id.cityFilter);
        click(cities, R.id.nearest);
        // Tapping nearest in the picker asks for a permission with request code 3. Applying before
        // any answer returns the nearest extra as the string "false", not a boolean.
        assertEquals(3, shadowOf(cities).getLastRequestedPermission().requestCode);
        press(cities.findViewById(R.id.apply_lay));
        assertEquals("false", shadowOf(cities).getResultIntent().getStringExtra("nearest"));
    }

    // ---- product list: filter, sort, grid ----------------------------------------------

    @Test
    public void filterPanelCountsThenFiltersTheList() throws Exception {
        signIn("1001234567", "customer123");
        ProductsListActivity list = start(ProductsListActivity.class, allAds());
        // The result line is read only after it has text, so the full list of 16 is in place
        // before the panel opens.
        assertEquals("Results 16 / 16", result(list));
        View panel = fashionInTheFilter(list);
        TextView total = panel.findViewById(R.id.total);
        // Trace of the counts: Fashion gives 6, subcategory 1 gives 3, and colour 3 gives 1.
        // Colour 3 is White, since the row reads All, Red, Black, White, Blue. A maximum price of
        // 300 together with size 2 then gives 0.
        item(panel.findViewById(R.id.recyclerview_subcategory), 1);
        assertTrue(waitUntil(() -> total.getText().toString().endsWith(": 3/3"), 5000));
        RecyclerView colors = panel.findViewById(R.id.recyclerview_color);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.colorLay).getVisibility());
        assertEquals(Arrays.asList(list.getString(R.string.all), "Red", "Black", "White", "Blue"), shown(colors, R.id.color_name));
        item(colors, 3);
        assertTrue(waitUntil(() -> total.getText().toString().endsWith(": 1/1"), 5000));
        type(list, R.id.maxPrice, "300");
        item(panel.findViewById(R.id.recyclerview_size), 2);
        assertTrue(waitUntil(() -> total.getText().toString().endsWith(": 0/0"), 5000));
        // Clearing the maximum price drops that limit before apply, so the applied list keeps one
        // product, and the list tags itself with the category.
        type(list, R.id.maxPrice, "");

        click(list, R.id.apply);
        assertEquals("Results 1 / 1", result(list));
        assertEquals(Arrays.asList("Linen shirt"), names(list));
        assertEquals("Fashion", ((TextView) list.findViewById(R.id.categoryTag)).getText().toString());
    }

    @Test
    public void aColourPickedBeforeTheSubcategoryChangesFiltersNoMore() throws Exception {
        // A colour is chosen under subcategory 1, bringing the count to 1. The subcategory is then
        // switched to 2, which builds a new colour adapter.
        ProductsListActivity list = start(ProductsListActivity.class, allAds());
        View panel = fashionInTheFilter(list);
        TextView total = panel.findViewById(R.id.total);
        RecyclerView colors = panel.findViewById(R.id.recyclerview_color);
        item(panel.findViewById(R.id.recyclerview_subcategory), 1);
        assertTrue(waitUntil(() -> total.getText().toString().endsWith(": 3/3"), 5000));
        item(colors, 3);
        assertTrue(waitUntil(() -> total.getText().toString().endsWith(": 1/1"), 5000));
        RecyclerView.Adapter<?> menColors = colors.getAdapter();
        item(panel.findViewById(R.id.recyclerview_subcategory), 2);
        // Adapter identity shows that the colour list was rebuilt. Applying then gives 3 results,
        // not 1, because the earlier colour no longer filters.
        assertTrue(waitUntil(() -> colors.getAdapter() != menColors, 5000));
        click(list, R.id.apply);
        assertEquals("Results 3 / 3", result(list));
    }

    @Test
    public void filterPanelFiltersByAStore() throws Exception {
        signIn("1001234567", "customer123");
        ProductsListActivity list = start(ProductsListActivity.class, allAds());
        View panel = fashionInTheFilter(list);
        TextView total = panel.findViewById(R.id.total);
        RecyclerView stores = panel.findViewById(R.id.recyclerview_stores);
        // The panel's store row starts with the All entry from resources; picking row 1, store 1,
        // counts five products.
        assertEquals(Arrays.asList(list.getString(R.string.all), "Mona's Boutique", "Karim's Home Store"), shown(stores, R.id.name));
        item(stores, 1);
        assertTrue(waitUntil(() -> total.getText().toString().endsWith(": 5/5"), 5000));
        // The list's own refresh is still on its way when the filter is applied.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.findViewById(R.id.swiperefresh), "mListener").onRefresh();
        click(list, R.id.apply);
        assertEquals("Results 5 / 5", result(list));
    }

    @Test
    public void filterPanelNamesAPropertyChosenFromItsList() throws Exception {
        ProductsListActivity list = start(ProductsListActivity.class, allAds());
        // The first property row of category 1 fills in asynchronously, so the wait is for its
        // view holder to exist, not just for the adapter.
        RecyclerView properties = categoryInTheFilter(list, 1).findViewById(R.id.recyclerview_properties);
        assertTrue(waitUntil(() -> properties.getAdapter() != null && properties.findViewHolderForAdapterPosition(0) != null, 5000));
        properties.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickLay).performClick();
        settle();
        Dialog conditions = ShadowDialog.getLatestDialog();
        // The row's tap opens a dialog of choices. Entry 1 is chosen and confirmed, and the chosen
        // name, New, is written into the row's all label.
        item(conditions.findViewById(R.id.recycleView), 1);
        conditions.findViewById(R.id.bt_positive).performClick();
        settle();
        assertEquals("New", ((TextView) properties.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.all)).getText().toString());
    }

    @Test
    public void sortSheetReordersAndTheGridChangesItsColumns() throws Exception {
        ProductsListActivity list = start(ProductsListActivity.class, allAds());
        assertEquals("Results 16 / 16", result(list));
        click(list, R.id.sort);
        // The sort sheet is a dialog found through ShadowDialog. Low to high puts the three
        // cheapest products first, and high to low puts the car first.
        ShadowDialog.getLatestDialog().findViewById(R.id.lowToHigh_btn).performClick();
        settle();
        List<String> cheapest = names(list).subList(0, 3);
        assertEquals(Arrays.asList("Phone case", "Cotton skirt", "Cotton shirt"), cheapest);
        click(list, R.id.sort);
        ShadowDialog.getLatestDialog().findViewById(R.id.highTolow_btn).performClick();
        settle();
        assertEquals("Hyundai Elantra 2016", names(list).get(0));

        RecyclerView products = list.findViewById(R.id.recyclerView);
        // The grid starts at two columns. Two taps of view_card end at one column, and the
        // high-to-low order survives the layout change.
        assertEquals(2, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());
        click(list, R.id.view_card);
        click(list, R.id.view_card);
        assertEquals(1, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());
        assertEquals("Hyundai Elantra 2016", names(list).get(0));
    }

    // ---- city filter --------------------------------------------------------------------

    @Test
    public void productsOfARegionThenOfAllCities() throws Exception {
        signIn("1001234567", "customer123");
        Activity list = start(ProductsListActivity.class, allAds());
        assertEquals("Results 16 / 16", result(list));

        Activity cities = cityFilter(list, R.id.cityFilter);
        RecyclerView cityList = cities.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Cairo", "Alexandria", "Giza"), shown(cityList, R.id.name));
        // Each city row has a viewAll control that opens that city's regions. City 0 shows three
        // regions, and region 1 is picked.
        cityList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewAll).performClick();
        RecyclerView regions = cities.findViewById(R.id.recyclerview_region);
        assertEquals(Arrays.asList("Nasr City", "Maadi", "Heliopolis"), shown(regions, R.id.name));
        item(regions, 1);
        press(cities.findViewById(R.id.apply_lay));
        returnResult(list, cities);
        // A region filters the list to two products and labels the filter with the region, while
        // settings keeps the region's city as the chosen city.
        assertEquals("Maadi", ((TextView) list.findViewById(R.id.cityFilter)).getText().toString());
        assertEquals(Arrays.asList("Hyundai Elantra 2016", "iPhone 12, 128 GB"), names(list));
        assertEquals("Cairo", settings.getCity().getName());

        cities = cityFilter(list, R.id.cityFilter);
        // applyAll clears the place filter: the label shows the allCities string and all 16
        // products come back.
        click(cities, R.id.applyAll);
        press(cities.findViewById(R.id.apply_lay));
        returnResult(list, cities);
        assertEquals(cities.getString(R.string.allCities), ((TextView) list.findViewById(R.id.cityFilter)).getText().toString());
        assertEquals("Results 16 / 16", result(list));
    }

    // ---- search -------------------------------------------------------------------------

    @Test
    public void searchShowsRecentsSuggestsAndOpensTheKeywordsProducts() throws Exception {
        // The search icon on the main screen starts SearchActivity. Its recent keywords, products
        // and categories come from the signed-in user's seeded history on the server.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        click(main, R.id.iconSearch);
        SearchActivity search = (SearchActivity) start(SearchActivity.class, startedScreen(SearchActivity.class));
        assertEquals(Arrays.asList("shirt"), shown(search.findViewById(R.id.recently_keywords_list), R.id.title_tv));
        assertEquals(Arrays.asList("Summer dress", "Cotton shirt"), shown(search.findViewById(R.id.recently_product_list), R.id.title_tv));
        assertEquals(Arrays.asList("Women", "Men"), shown(search.findViewById(R.id.recently_category_list), R.id.title_tv));

        SearchView field = search.findViewById(R.id.searchView);
        field.setQuery("shi", false);
        RecyclerView suggestions = search.findViewById(R.id.auto_list);
        // Typing "shi" gives three suggestion rows; rows 1 and 2 are the two matching products,
        // and row 0 is not checked.
        assertTrue(waitUntil(() -> suggestions.getAdapter().getItemCount() == 3, 5000));
        assertEquals(Arrays.asList("Cotton shirt", "Linen shirt"), shown(suggestions, R.id.title_tv).subList(1, 3));

        // Passing true to setQuery submits the query, which opens the product list. The new
        // keyword then comes first in the server's recent searches, ahead of the seeded one.
        field.setQuery("skirt", true);
        Activity list = start(ProductsListActivity.class, waitForNextScreen(search));
        assertEquals(Arrays.asList("Cotton skirt"), names(list));
        assertEquals(Arrays.asList("skirt", "shirt"), keywords());
    }

    @Test
    public void searchFindsUsersStoresAndCategoriesAndFollows() throws Exception {
        signIn("1001234567", "customer123");
        SearchActivity search = start(SearchActivity.class, null);
        SearchView field = search.findViewById(R.id.searchView);
        // Each tab has its own result list. The user search finds one user whom user 1 already
        // follows, so the button reads unfollow.
        click(search, R.id.userTab);
        field.setQuery("mona", false);
        RecyclerView users = search.findViewById(R.id.search_list_user);
        assertTrue(waitUntil(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 1, 5000));
        assertEquals(Arrays.asList("Mona Fathy"), shown(users, R.id.username));
        TextView follow = users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_btn);
        assertEquals(search.getString(R.string.unfollow), follow.getText().toString());
        // Two taps unfollow and then follow again; after each tap the server is checked through
        // follows(1, 3), and a snackbar confirms the change.
        follow.performClick();
        assertTrue(snackbarShown(search, "You no longer follow Mona Fathy."));
        assertFalse(follows(1, 3));
        users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_btn).performClick();
        assertTrue(snackbarShown(search, "You now follow Mona Fathy."));
        assertTrue(follows(1, 3));

        click(search, R.id.storesTab);
        field.setQuery("home", false);
        RecyclerView stores = search.findViewById(R.id.search_list_store);
        // The wait ends only once the store list shows exactly store 2; tapping it sends store id
        // "2" as a string.
        assertTrue(waitUntil(() -> stores.getAdapter() != null && shown(stores, R.id.name).equals(Arrays.asList("Karim's Home Store")), 5000));
        item(stores, 0);
        assertEquals("2", startedScreen(StoreDetailsActivity.class).getStringExtra("store_id"));

        click(search, R.id.categoryTab);
        // The category tab matches subcategories and names the one hit as "parent - child".
        field.setQuery("wo", false);
        RecyclerView categories = search.findViewById(R.id.search_list_category);
        assertTrue(waitUntil(() -> categories.getAdapter() != null && shown(categories, R.id.name).equals(Arrays.asList("Fashion - Women")), 5000));
    }

    @Test
    public void aGuestKeepsRecentSearchesOnThePhoneAndIsSentToLogInToFollow() throws Exception {
        // setSkipped(true) makes the session a guest. A guest's submitted search is kept on the
        // device through Settings.getRecentSearch, and a fresh SearchActivity lists it as a recent
        // keyword.
        settings.setSkipped(true);
        SearchActivity search = start(SearchActivity.class, null);
        SearchView field = search.findViewById(R.id.searchView);
        field.setQuery("dress", true);
        start(ProductsListActivity.class, waitForNextScreen(search));
        assertEquals("dress", Settings.getRecentSearch(search).get(0).getKeyword());

        SearchActivity again = start(SearchActivity.class, null);
        assertEquals(Arrays.asList("dress"), shown(again.findViewById(R.id.recently_keywords_list), R.id.title_tv));
        click(again, R.id.userTab);
        ((SearchView) again.findViewById(R.id.searchView)).setQuery("sara", false);
        RecyclerView users = again.findViewById(R.id.search_list_user);
        assertTrue(waitUntil(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 1, 5000));
        // A guest's follow tap starts LoginActivity and sets the redirect-login flag, which is
        // read back from the shared settings.
        users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_btn).performClick();
        assertNotNull(startedScreen(LoginActivity.class));
        assertTrue(settings.isRedirectLogin());
    }

    @Test
    public void followingYourselfOrWithAnEndedSessionChangesNothing() throws Exception {
        signIn("1001234567", "customer123");
        SearchActivity search = start(SearchActivity.class, null);
        click(search, R.id.userTab);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("sara", false);
        RecyclerView users = search.findViewById(R.id.search_list_user);
        assertTrue(waitUntil(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 1, 5000));
        // The user search returns the signed-in user themself; the follow tap is refused with a
        // snackbar and follows(1, 1) stays false.
        users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_btn).performClick();
        assertTrue(snackbarShown(search, "You cannot follow yourself."));
        assertFalse(follows(1, 1));

        // Replacing the token with one the server does not accept makes the follow on store 2
        // change nothing: the label stays follow and user 3 remains its only follower.
        settings.setCustomerToken("ended");
        Activity store = start(StoreDetailsActivity.class, storeIntent(2));
        assertTrue(waitUntil(() -> ((TextView) store.findViewById(R.id.store_name)).getText().length() > 0, 5000));
        click(store, R.id.followLay);
        assertEquals(store.getString(R.string.follow), ((TextView) store.findViewById(R.id.follow)).getText().toString());
        assertEquals(Arrays.asList(3), storeFollowers(2));
    }

    // ---- a product ----------------------------------------------------------------------

    @Test
    public void aProductShowsItsDetailsAndCountsTheView() throws Exception {
        signIn("1001234567", "customer123");
        Activity list = start(ProductsListActivity.class, allAds());
        assertEquals("Results 16 / 16", result(list));
        // Row 8 of the 16-product list is product 9. The product pager can hold several fragments,
        // so productPage picks the one whose product_id argument is "9".
        item(list.findViewById(R.id.recyclerView), 8);
        Activity view = start(ProductViewActivity.class, startedScreen(ProductViewActivity.class));
        View product = productPage(view, "9");
        TextView name = product.findViewById(R.id.product_name);
        assertTrue(waitUntil(() -> name.getText().toString().equals("Linen shirt"), 5000));
        // The detail fields load with the name, so they are read after the name wait: price, stock
        // text, seller, category, subcategory, one property row and two similar prices with the
        // currency code.
        assertEquals("420", ((TextView) product.findViewById(R.id.price)).getText().toString());
        assertEquals("12 items left", ((TextView) product.findViewById(R.id.quantity)).getText().toString());
        assertEquals("Mona's Boutique", ((TextView) product.findViewById(R.id.customer_username)).getText().toString());
        assertEquals("Fashion", ((TextView) product.findViewById(R.id.category)).getText().toString());
        assertEquals("Men", ((TextView) product.findViewById(R.id.subcategoryName)).getText().toString());
        assertEquals(Arrays.asList("Material"), shown(product.findViewById(R.id.recyclerview_property), R.id.item));
        assertEquals(Arrays.asList("Linen"), shown(product.findViewById(R.id.recyclerview_property), R.id.value));
        assertEquals(Arrays.asList("350 EGP", "1500 EGP"), shown(product.findViewById(R.id.recyclerview_similar), R.id.price));
        assertEquals(View.VISIBLE, product.findViewById(R.id.banner_image).getVisibility());

        RecyclerView colors = product.findViewById(R.id.recyclerview_color);
        assertEquals(Arrays.asList("White", "Blue"), shown(colors, R.id.color_name));
        // The colours are White and Blue; choosing White lists its sizes M and L in the size row.
        item(colors, 0);
        assertEquals(Arrays.asList("M", "L"), shown(product.findViewById(R.id.recyclerview_size), R.id.item));

        // The view is checked on the server: product 9 fetched with an empty token reports one
        // viewer. It is also in the first two of the user's recent products, and index 1 is read
        // only when index 0 is not 9.
        Ads viewed = router().getProductDetails("", "9", 1, "en").toBlocking().first().getResponse();
        assertEquals(1, viewed.getViewers());
        List<Ads> recent = router().getSearchRecentlyList(settings.getCustomerTokenBearer(), 1, 1, "en").toBlocking().first().getResponse().getProducts().getData();
        assertTrue(recent.get(0).getId() == 9 || recent.get(1).getId() == 9);

        // Tapping the subcategory sends both the subcategory and its base category as Category
        // objects under separate extras.
        product.findViewById(R.id.subcategoryName).performClick();
        Intent men = startedScreen(ProductsListActivity.class);
        assertEquals("Men", ((Category) men.getSerializableExtra("SubCategory")).getName());
        assertEquals("Fashion", ((Category) men.getSerializableExtra("baseCategory")).getName());
    }

    // ---- history -----------------------------------------------------------------------

    @Test
    public void historyShowsWhatIViewedByCity() throws Exception {
        HomeActivity home = home();
        // Product 13 is viewed through the router before the history tab opens. Tab 4 of the ads
        // pager is history, and it then lists three products.
        router().getProductDetails(settings.getCustomerTokenBearer(), "13", 1, "en").toBlocking().first();
        click(home, R.id.ads_image);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(4).select();
        settle();
        View page = page(home, HistoryListFragment.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 3, 5000));
        assertEquals(Arrays.asList("Non-stick pan set", "Summer dress", "Cotton shirt"), shown(list, R.id.product_name));

        click(page.findViewById(R.id.filter));
        ((Spinner) page.findViewById(R.id.citySpinner)).setSelection(2);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertEquals(Arrays.asList("Non-stick pan set"), shown(list, R.id.product_name));
        assertEquals("Alexandria", ((TextView) page.findViewById(R.id.titleFilter)).getText().toString());

        Spinner cities = page.findViewById(R.id.citySpinner);
        // Reopening the filter gives the spinner a new adapter, detected by identity. After it
        // settles, the title and the single-row list are unchanged.
        Object alexandria = cities.getAdapter();
        click(page.findViewById(R.id.filter));
        assertTrue(waitUntil(() -> cities.getAdapter() != alexandria, 5000));
        settle();
        assertEquals("Alexandria", ((TextView) page.findViewById(R.id.titleFilter)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // ---- timeline ----------------------------------------------------------------------

    @Test
    public void timelineShowsWhatFollowedUsersAndStoresPostByCity() throws Exception {
        HomeActivity home = home();
        click(home, R.id.ads_image);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(5).select();
        settle();
        View page = page(home, TimeLineListFragment.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 7, 5000));
        assertEquals(Arrays.asList("Car tyres 16 inch", "Evening dress", "Wool jacket"), shown(list, R.id.product_name).subList(0, 3));

        click(page.findViewById(R.id.btnFilter));
        Spinner cities = page.findViewById(R.id.citySpinner);
        assertEquals(View.VISIBLE, cities.getVisibility());
        // Spinner position 3 filters to one post and sets the title to that city.
        cities.setSelection(3);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertEquals(Arrays.asList("Car tyres 16 inch"), shown(list, R.id.product_name));
        assertEquals("Giza", ((TextView) page.findViewById(R.id.titleFilter)).getText().toString());

        // The filter button again: the city list comes anew and Giza stays chosen.
        Object giza = cities.getAdapter();
        click(page.findViewById(R.id.btnFilter));
        assertTrue(waitUntil(() -> cities.getAdapter() != giza, 5000));
        settle();
        // The rebuilt adapter still has position 3 selected, so the title and the one-row list
        // stay as they were.
        assertEquals(3, cities.getSelectedItemPosition());
        assertEquals("Giza", ((TextView) page.findViewById(R.id.titleFilter)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aGuestFollowsNoOneSoTheTimelineIsEmpty() throws Exception {
        settings.setSkipped(true);
        MainActivity main = (MainActivity) start(MainActivity.class, null);
        // For a guest, MainActivity started with no intent still shows home as its current
        // activity. The timeline then shows its empty text with no rows.
        HomeActivity home = (HomeActivity) main.getCurrentActivity();
        click(home, R.id.ads_image);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(5).select();
        settle();
        View page = page(home, TimeLineListFragment.class);
        assertTrue(waitUntil(() -> page.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    // ---- another user's profile ---------------------------------------------------------

    @Test
    public void anotherUsersProfileShowsTheirAdsAndFollows() throws Exception {
        signIn("1001234567", "customer123");
        SearchActivity search = start(SearchActivity.class, null);
        click(search, R.id.userTab);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("mona", false);
        RecyclerView users = search.findViewById(R.id.search_list_user);
        assertTrue(waitUntil(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 1, 5000));
        // The profile is reached from the user search, so the intent is the one the search row
        // built. The wait runs until the name and all seven ads have loaded.
        item(users, 0);
        Activity profile = start(ProfileViewAsActivity.class, startedScreen(ProfileViewAsActivity.class));
        TextView name = profile.findViewById(R.id.firstname);
        assertTrue(waitUntil(() -> name.getText().toString().equals("Mona Fathy"), 5000));
        RecyclerView ads = profile.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getItemCount() == 7, 5000));
        // The call layout is visible because this user's phone is shown; the follow button starts
        // as unfollow.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.callLay).getVisibility());

        TextView follow = profile.findViewById(R.id.follow);
        assertEquals(profile.getString(R.string.unfollow), follow.getText().toString());
        // Unfollowing shows the userUnfollowed snackbar, flips the label to follow, and removes
        // the follow on the server.
        follow.performClick();
        assertTrue(snackbarShown(profile, profile.getString(R.string.userUnfollowed)));
        assertEquals(profile.getString(R.string.follow), follow.getText().toString());
        assertFalse(follows(1, 3));

        click(profile, R.id.call);
        // The call tap dials with a tel: data string. The share tap starts a chooser, whose
        // EXTRA_INTENT carries the profile link built on the server's base URL.
        assertEquals("tel:201003456789", startedScreens().get(0).getDataString());
        click(profile, R.id.share);
        Intent share = startedScreens().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.baseUrl() + "profile/3", share.getStringExtra(Intent.EXTRA_TEXT));
        click(profile, R.id.facebook_btn);
        // With no Facebook account on this profile, the button shows the facebookNo snackbar; chat
        // sends the Customer object with id 3.
        assertTrue(snackbarShown(profile, profile.getString(R.string.facebookNo)));
        click(profile, R.id.chat);
        assertEquals(3, ((Customer) startedScreen(ChatDetailsActivity.class).getSerializableExtra("customer")).getId());

        // search_src_text is the text field inside the profile's SearchView. Tapping it opens
        // ProfileAdvertisingActivity with all seven ads, and submitting "shirt" narrows them to
        // two.
        profile.findViewById(R.id.search_src_text).performClick();
        Activity all = start(ProfileAdvertisingActivity.class, startedScreen(ProfileAdvertisingActivity.class));
        RecyclerView found = all.findViewById(R.id.recyclerview);
        assertTrue(waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 7, 5000));
        ((SearchView) all.findViewById(R.id.searchView)).setQuery("shirt", true);
        assertTrue(waitUntil(() -> found.getAdapter().getItemCount() == 2, 5000));
    }

    @Test
    public void aHiddenPhoneHasNoCallAGuestIsSentToLogInAndAGoneUserIsSaidSo() throws Exception {
        settings.setSkipped(true);
        // A guest opens profile 2 through the same intent a shared link would send. The wait
        // matches only the start of the first-name field.
        Activity profile = start(ProfileViewAsActivity.class, profileIntent("2"));
        assertTrue(waitUntil(() -> ((TextView) profile.findViewById(R.id.firstname)).getText().toString().startsWith("Omar"), 5000));
        // This profile hides its phone, so the call layout is gone. The guest's follow tap starts
        // login, and the server still reports no followers for user 2.
        assertEquals(View.GONE, profile.findViewById(R.id.callLay).getVisibility());
        click(profile, R.id.follow);
        assertNotNull(startedScreen(LoginActivity.class));
        assertEquals(0, router().getFollowersList("", 0, 2, "en", 1).toBlocking().first().getResponse().size());

        // An id the server does not know shows the No such user snackbar instead of a profile.
        Activity gone = start(ProfileViewAsActivity.class, profileIntent("99"));
        assertTrue(snackbarShown(gone, "No such user."));
    }

    // ---- store page --------------------------------------------------------------------

    @Test
    public void storePageShowsItsProductsAndFollows() throws Exception {
        signIn("1001234567", "customer123");
        Activity store = start(StoreDetailsActivity.class, storeIntent(1));
        TextView name = store.findViewById(R.id.store_name);
        assertTrue(waitUntil(() -> name.getText().toString().equals("Mona's Boutique"), 5000));
        // The counters join a resource label and a number with a newline: one follower, five ads
        // and one total view. The five product names are listed in seed order.
        assertEquals(store.getString(R.string.followers) + "\n1", ((TextView) store.findViewById(R.id.follower)).getText().toString());
        assertEquals(store.getString(R.string.advertising) + "\n5", ((TextView) store.findViewById(R.id.ads)).getText().toString());
        assertEquals(store.getString(R.string.totalView) + "\n1", ((TextView) store.findViewById(R.id.totalView)).getText().toString());
        assertEquals(Arrays.asList("Evening dress", "Wool jacket", "Linen shirt", "Summer dress", "Cotton shirt"),
                shown(store.findViewById(R.id.recyclerview), R.id.product_name));

        TextView follow = store.findViewById(R.id.follow);
        assertEquals(store.getString(R.string.unfollow), follow.getText().toString());
        // Each follow tap toggles both the label and the server's follower list. Following again
        // brings the store's no_follows back to 1.
        store.findViewById(R.id.followLay).performClick();
        assertTrue(snackbarShown(store, "You no longer follow Mona's Boutique."));
        assertEquals(store.getString(R.string.follow), follow.getText().toString());
        assertTrue(storeFollowers(1).isEmpty());
        store.findViewById(R.id.followLay).performClick();
        assertTrue(snackbarShown(store, "You now follow Mona's Boutique."));
        assertEquals(Arrays.asList(1), storeFollowers(1));
        assertEquals(1, router().getStoreDetails("", 0, 0, 1, 1, "en", 1).toBlocking().first().getResponse().getNo_follows());
    }

    @Test
    public void storePageSearchesItsProductsAndOpensItsOtherPages() throws Exception {
        signIn("1001234567", "customer123");
        Activity store = start(StoreDetailsActivity.class, storeIntent(1));
        assertTrue(waitUntil(() -> ((TextView) store.findViewById(R.id.store_name)).getText().length() > 0, 5000));
        // Tapping the store's search field opens StoreProductsViewAsActivity with its five
        // products; submitting "dress" leaves two.
        store.findViewById(R.id.search_src_text).performClick();
        Activity search = start(StoreProductsViewAsActivity.class, startedScreen(StoreProductsViewAsActivity.class));
        RecyclerView found = search.findViewById(R.id.recyclerview);
        assertTrue(waitUntil(() -> found.getAdapter().getItemCount() == 5, 5000));
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("dress", true);
        assertTrue(waitUntil(() -> found.getAdapter().getItemCount() == 2, 5000));
        assertEquals(Arrays.asList("Evening dress", "Summer dress"), shown(found, R.id.product_name));

        // About sends the whole Stores object, and the rating layout sends it too, checked here by
        // id.
        click(store, R.id.AboutUs);
        assertEquals("Mona's Boutique", ((Stores) startedScreen(StoreAboutActivity.class).getSerializableExtra("store")).getName());
        click(store, R.id.customer_rate_lay);
        assertEquals(1, ((Stores) startedScreen(StoreCommentActivity.class).getSerializableExtra("store")).getId());
        // Share wraps the store link in a chooser. The QR dialog's copy button puts the same link,
        // built on the server's base URL, on the clipboard.
        click(store, R.id.share);
        Intent share = startedScreens().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.baseUrl() + "store/1", share.getStringExtra(Intent.EXTRA_TEXT));
        click(store, R.id.qr_btn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
        assertEquals(server.baseUrl() + "store/1", ((ClipboardManager) store.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void aGuestIsSentToLogInToFollowAStore() throws Exception {
        settings.setSkipped(true);
        // A guest can read the store page, but the follow tap starts LoginActivity and the store's
        // followers stay at user 3.
        Activity store = start(StoreDetailsActivity.class, storeIntent(2));
        assertTrue(waitUntil(() -> ((TextView) store.findViewById(R.id.store_name)).getText().toString().equals("Karim's Home Store"), 5000));
        click(store, R.id.followLay);
        assertNotNull(startedScreen(LoginActivity.class));
        assertEquals(Arrays.asList(3), storeFollowers(2));
    }

    // ---- following and followers ----------------------------------------------------------

    @Test
    public void whoIFollowAndWhoFollowsMe() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        // The profile tab of the main screen becomes the current activity. Its following layout is
        // waited for before it is tapped.
        main.findViewById(R.id.ProfileLay).performClick();
        settle();
        Activity profile = main.getCurrentActivity();
        assertTrue(waitUntil(() -> profile.findViewById(R.id.following_layout) != null, 5000));
        click(profile, R.id.following_layout);
        Activity following = start(FollowingActivity.class, startedScreen(FollowingActivity.class));
        RecyclerView list = following.findViewById(R.id.recyclerview);
        // The users tab lists one followed user and the stores tab one followed store; a pull to
        // refresh keeps that store listed.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        assertEquals(Arrays.asList("Mona Fathy"), shown(list, R.id.username));
        click(following, R.id.stores_tv);
        assertEquals(Arrays.asList("Mona's Boutique"), shown(list, R.id.username));
        pullToRefresh(following, R.id.swiperefresh);
        assertEquals(Arrays.asList("Mona's Boutique"), shown(list, R.id.username));
        // Unfollowing the store removes its row at once, and the server clears its followers. The
        // users tab row then opens profile "3".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_btn).performClick();
        assertTrue(snackbarShown(following, "You no longer follow Mona's Boutique."));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(storeFollowers(1).isEmpty());
        click(following, R.id.users_tv);
        item(list, 0);
        assertEquals("3", startedScreen(ProfileViewAsActivity.class).getStringExtra("customer_id"));

        // The followers screen lists two users. Unfollowing the first, user 3, is shown in a
        // snackbar and removed on the server.
        click(profile, R.id.follower_layout);
        Activity followers = start(FollowersActivity.class, startedScreen(FollowersActivity.class));
        RecyclerView fans = followers.findViewById(R.id.recyclerview);
        assertTrue(waitUntil(() -> fans.getAdapter() != null && fans.getAdapter().getItemCount() == 2, 5000));
        assertEquals(Arrays.asList("Mona Fathy", "Karim Nabil"), shown(fans, R.id.username));
        fans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_btn).performClick();
        assertTrue(snackbarShown(followers, "You no longer follow Mona Fathy."));
        assertFalse(follows(1, 3));
    }

    // ---- a store's followers ------------------------------------------------------------

    @Test
    public void storeFollowersListsWhoFollowsAndFollowsThem() throws Exception {
        // The test signs in as a different seeded account and opens store 1. Tapping the follower
        // counter opens a list of the store's one follower.
        signIn("1003456789", "owner123");
        Activity store = start(StoreDetailsActivity.class, storeIntent(1));
        assertTrue(waitUntil(() -> ((TextView) store.findViewById(R.id.store_name)).getText().length() > 0, 5000));
        click(store, R.id.follower);
        Activity followers = start(StoreFollowersActivity.class, startedScreen(StoreFollowersActivity.class));
        RecyclerView list = followers.findViewById(R.id.recyclerview);
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        assertEquals(Arrays.asList("Sara Adel"), shown(list, R.id.username));
        // Unfollowing that follower shows a snackbar but keeps the row, and tapping the row opens
        // profile "1".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_btn).performClick();
        assertTrue(snackbarShown(followers, "You no longer follow Sara Adel."));
        item(list, 0);
        assertEquals("1", startedScreen(ProfileViewAsActivity.class).getStringExtra("customer_id"));
    }

    // ---- shared links ------------------------------------------------------------------

    @Test
    public void sharedLinksOpenTheirScreens() throws Exception {
        signIn("1001234567", "customer123");
        // Each link is resolved against the app's intent filters and sent through LinkActivity.
        // Store and profile paths give id extras, the order query gives order_id, and a QR image
        // path is passed whole as image.
        assertEquals("1", link("https://marketplace.example/en/store/1", StoreDetailsActivity.class).getStringExtra("store_id"));
        assertEquals("3", link("https://marketplace.example/en/profile/3", ProfileViewAsActivity.class).getStringExtra("customer_id"));
        assertEquals("5", link("https://www.marketplace.example/index.php?route=account/order/info&order_id=5", OrdersDetailsActivity.class).getStringExtra("order_id"));
        String qr = "https://marketplace.example/assets/images/qrcodes/order-5.png";
        assertEquals(qr, link(qr, ProductImage2Activity.class).getStringExtra("image"));

        // The product_view link opens ProductDetailsActivity. Starting it loads product 4, which
        // then comes first in the user's recent products on the server.
        Activity details = start(ProductDetailsActivity.class, link("https://marketplace.example/en/eg/product_view/4", ProductDetailsActivity.class));
        TextView name = details.findViewById(R.id.product_name);
        assertTrue(waitUntil(() -> name.getText().toString().equals("Dining table for six"), 5000));
        assertEquals(4, router().getSearchRecentlyList(settings.getCustomerTokenBearer(), 1, 1, "en").toBlocking().first().getResponse().getProducts().getData().get(0).getId());
    }

    // ---- helpers --------------------------------------------------------------------------

    /** Opens a link as the system would (to the screen whose filter takes it) and returns the screen that screen opened. */
    private static Intent link(String url, Class<? extends Activity> expected) throws Exception {
        // The BROWSABLE category is added because an activity filter must declare it to receive
        // links opened from a browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no filter in the app takes the URL, so the assertion
        // names the URL instead of failing later.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no screen takes " + url, target);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // The link screen's icon animation restarts itself until the screen is paused; frames
        // then come only with time, and the system pauses the screen once it has opened the next.
        ShadowChoreographer.setPaused(true);
        // setup runs create, start and resume. pause then marks the point at which the screen must
        // be finishing, and startedScreen finds the screen it opened.
        ActivityController<LinkActivity> screen = Robolectric.buildActivity(LinkActivity.class, view).setup();
        screen.pause();
        assertTrue(screen.get().isFinishing());
        Intent opened = startedScreen(expected);
        assertNotNull(url + " opened no " + expected.getSimpleName(), opened);
        return opened;
    }

    /** What a home row of stores sends to the store page. */
    private static Intent storeIntent(int id) {
        // The id goes in as a string, built by "" + id, because the store page reads store_id as a
        // string, as the home test's extra shows.
        return new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class).putExtra("store_id", "" + id);
    }

    /** What a shared profile link sends to the profile. */
    private static Intent profileIntent(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), ProfileViewAsActivity.class).putExtra("customer_id", id);
    }

    /** The ids of the users the server has following this store. */
    private static List<Integer> storeFollowers(int storeId) {
        List<Integer> ids = new ArrayList<>();
        // The request uses an empty token and page 1. The list holds only ids in server order, so
        // an empty list means the store has no followers.
        for (Customer user : router().getStoreFollowersList("", storeId, "en", 1).toBlocking().first().getResponse()) {
            ids.add(user.getId());
        }
        return ids;
    }

    private static void click(View view) {
        // Settling after the tap lets any work the click posted run before the caller reads the
        // screen.
        view.performClick();
        settle();
    }

    /** The page of the product pager that shows this product. */
    private static View productPage(Activity pager, String productId) {
        for (Fragment fragment : ((ProductViewActivity) pager).getSupportFragmentManager().getFragments()) {
            // Every fragment in the manager must carry arguments; the first one whose product_id
            // matches is used, and if none matches an AssertionError names the id.
            if (productId.equals(fragment.getArguments().getString("product_id"))) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No page for product " + productId);
    }

    /** The signed-in user's recent searches as the server keeps them, newest first. */
    private List<String> keywords() {
        List<String> found = new ArrayList<>();
        // Keywords are taken from the first page of the recent-search response, in the order the
        // server returns them.
        for (Keyword keyword : router().getSearchRecentlyList(settings.getCustomerTokenBearer(), 1, 1, "en").toBlocking().first().getResponse().getKeywords()) {
            found.add(keyword.getKeyword());
        }
        return found;
    }

    /** Whether the server has this user following that one. */
    private boolean follows(int userId, int followedId) {
        // Only the first page of the user's following list is scanned, with an empty token, so the
        // answer covers just the users that page returns.
        for (Customer user : router().getFollowingList("", 0, userId, "en", 1).toBlocking().first().getResponse().getUsers()) {
            if (user.getId() == followedId) {
                return true;
            }
        }
        return false;
    }

    private static Router router() {
        // The app's shared router, so the helpers reach the server through the same WebService
        // that the screens use.
        return WebService.getInstance().getRouter();
    }

    /** What the all-ads card sends to the product list. */
    private static Intent allAds() {
        // Both extras are strings: is_online "0" and the all_ads marker, as the all-ads card sends
        // them.
        return new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class).putExtra("is_online", "0").putExtra("all_ads", "all_ads");
    }

    /**
     * Written by cityFilter and read by returnResult; it holds only the latest picker request.
     */
    private Intent cityRequest;

    /** Taps the city filter of a screen and returns the city picker it opens. */
    private Activity cityFilter(Activity screen, int id) throws Exception {
        click(screen, id);
        cityRequest = startedScreen(FilterCityActivity.class);
        return start(FilterCityActivity.class, cityRequest);
    }

    /** Hands what the city picker set as its result back to the screen that opened it. */
    private void returnResult(Activity screen, Activity picker) {
        shadowOf(screen).receiveResult(cityRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    /** Restarts the server with these fields of one part of its seed replaced (given as JSON). */
    private void serve(String key, String fields) throws Exception {
        // Reads the seed and copies each given field into the object under key, where add replaces
        // a member of the same name. The key must name an object in the seed.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : new JsonParser().parse(fields).getAsJsonObject().entrySet()) {
            data.getAsJsonObject(key).add(field.getKey(), field.getValue());
        }
        // The edited seed goes to a temp file deleted when the JVM exits; the server is stopped
        // and a new one started on it.
        File seed = File.createTempFile("data", ".json");
        seed.deleteOnExit();
        Files.write(seed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = new MarketServer(0, seed);
        server.start();
        // Both base URLs are reset from the new server so that image and API calls reach it; serve
        // must run before the screens under test start.
        Constants.APP_BASE_IMAGE = server.baseUrl();
        Constants.API_BASE_URL = server.baseUrl() + "api/";
    }

    /** The view of a page of the home pager. */
    private static View page(HomeActivity home, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that type in the home activity's manager. The
        // view is null if the fragment has not created it yet.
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
        // The wait's outcome is ignored. If the line stays empty for 5000 ms, the empty text is
        // returned and the caller's assertion fails on it.
        waitUntil(() -> result.getText().length() > 0, 5000);
        return result.getText().toString();
    }

    /** Opens the filter panel of a product list and picks Fashion, whose six products it counts; returns the panel. */
    private static View fashionInTheFilter(ProductsListActivity list) {
        // Position 2 of the panel's category row is the one picked here; the helper waits for the
        // total to end in ": 6/6" before handing the panel back.
        View panel = categoryInTheFilter(list, 2);
        TextView total = panel.findViewById(R.id.total);
        assertTrue(waitUntil(() -> total.getText().toString().endsWith(": 6/6"), 5000));
        return panel;
    }

    /** Opens the filter panel of a product list and picks the category at this place of its row; returns the panel. */
    private static View categoryInTheFilter(ProductsListActivity list, int position) {
        // The category row must hold five entries before any is tapped. A row that never reaches
        // five makes the assertion fail after 5000 ms.
        click(list, R.id.toolbarFilter);
        View panel = list.findViewById(R.id.fragment1);
        RecyclerView categories = panel.findViewById(R.id.recyclerview_category);
        assertTrue(waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 5, 5000));
        item(categories, position);
        return panel;
    }

    /** The names of the products a product list shows. */
    private static List<String> names(Activity list) {
        // Product names come from the list's recyclerView and each row's product_name view.
        return shown(list.findViewById(R.id.recyclerView), R.id.product_name);
    }

    /** The text of this view in each row of a list, scrolling to every row in turn. */
    private static List<String> shown(RecyclerView list, int id) {
        // Only rows in the layout have holders, so each row is scrolled to and the main looper
        // idled 50 ms before its view is read. A list of 16 products makes 16 scrolls, and the id
        // must belong to a TextView.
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
        // Signs in as the seeded customer, starts MainActivity with the returned intent, and takes
        // its current activity as the home tab.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        return (HomeActivity) main.getCurrentActivity();
    }

    /** The inner list of a home row. */
    private static RecyclerView row(RecyclerView rows, int position) {
        // The row at that position must already be laid out, or findViewHolderForAdapterPosition
        // returns null.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recyclerview);
    }

    /** Touches a view at its centre, as a finger would (ripple layouts hand the tap to their child). */
    private static void press(View view) {
        // A DOWN and an UP at the view's centre, 50 ms apart, with no meta state. The view's size
        // comes from layout, so an unmeasured view is touched at 0,0.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Taps a row of a list. */
    private static void item(RecyclerView list, int position) {
        // Scroll and settle first so the row has a holder, then click it and settle again so the
        // screens or dialogs it starts are in place.
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }
}
