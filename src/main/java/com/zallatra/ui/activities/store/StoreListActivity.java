/*
 * Shows the signed-in customer's stores in a two-column grid loaded from the web service, with
 * pull-to-refresh, a search box that filters through the adapter, and a per-store menu to edit or
 * delete. onCreate sends a logged-out user to login and finishes; otherwise initialization wires
 * the views, builds the adapter over storesArrayList and starts the first fetch. storesArrayList
 * is the shared state: getStores appends to it, refresh and a returned add/edit result clear it
 * first, and a successful delete removes one entry. Tapping a store's settings icon records it in
 * the stores field and opens a bottom menu, and menuOption later acts on that recorded store.
 */
package com.zallatra.ui.activities.store;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.StoresListResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.store.create.StoreAddActivity;
import com.zallatra.ui.activities.store.create.StoreAddSuccessActivity;
import com.zallatra.ui.activities.store.create.StoreEditActivity;
import com.zallatra.ui.adapters.store.StoreAdapter;
import com.zallatra.ui.fragments.bottomsheet.MenuBottomFragment;
import com.zallatra.ui.interfaces.OnStoreClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Spork inflates this layout when Spork.bind runs in onCreate.
 */
@BindLayout(R.layout.activity_store_list)
public class StoreListActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.searchView)
    SearchView searchView;
    StoreAdapter storesAdapter;
    /**
     * Passed to StoreAdapter at construction; every change made here is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    ArrayList<Stores> storesArrayList = new ArrayList<>();
    /**
     * Holds the most recent request so it can be cancelled by a new fetch or by onDestroy.
     */
    Subscription subscription;
    MenuBottomFragment menuFragment;
    /**
     * The store whose settings icon was tapped last; menuOption and its delete dialog read it
     * later.
     */
    Stores stores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before any view field is touched, since it fills the BindView fields
        // and hooks the BindClick method.
        Spork.bind(this);

        // settings comes from AppActivity; when no customer is logged in, initialization never
        // runs and the activity closes right after opening the login screen.
        if (!settings.isCustomerLogin()) {

            Tools.goLogin(this);
            finish();
        }else
        {
            initialization();
        }

    }

    private void initialization() {

        getWindow().setBackgroundDrawable(null);

        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.MyStore));
        }

        title.setText(getString(R.string.MyStore));

        // Loads an animated image from a raw resource into the empty-state icon.
        Glide.with(this)
                .load(R.raw.gif_store)
                .into(empty_icon);

        // The adapter is built before the fetch starts, because the response callbacks and the
        // refresh and search listeners all call storesAdapter.
        setUpStores();
        getStores();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first is needed because onNext appends with addAll; without it every
                // pull-to-refresh would show each store twice.
                storesArrayList.clear();
                storesAdapter.notifyDataSetChanged();
                getStores();
            }
        });

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Uses the searchable configuration registered for this activity's own component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);


        searchView.setQueryHint(getResources().getString(R.string.searchStores));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering is done by the adapter's Filter; returning false leaves SearchView
                // free to run its default submit handling.
                storesAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                storesAdapter.getFilter().filter(s);
                return false;
            }
        });


        // These are the internal child ids of the appcompat SearchView, looked up only so the
        // icons and text can be tinted below.
        ImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);


        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));

        closeIcon.setColorFilter(getResources().getColor(R.color.search_color_text));
        searchIcon.setColorFilter(getResources().getColor(R.color.search_color_text));

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the filter with an empty query, empties the box without submitting it
                // (false), then hides the keyboard through hideInputType.
                storesAdapter.getFilter().filter("");
                searchView.setQuery("", false);
                hideInputType();
            }
        });
    }


    private void getStores() {
        swipeRefreshLayout.setRefreshing(true);//start refreshing
        // Cancelling the earlier request keeps two responses from both appending to the list.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Sends the bearer token, the customer id twice, the country id and the language field;
        // the call runs on a new thread and its results arrive on the main thread, where views can
        // be changed.
        subscription = WebService.getInstance().getRouter().
                getMyStoreList(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(),
                        settings.getCustomerInfo(this).getId(), settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoresListResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);//stop refreshing

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);//stop refreshing

                        // Only network I/O failures reach the user, through
                        // showConnectionStatus(false); HTTP and other errors just stop the
                        // spinner.
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;

                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);

                        } else {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(StoresListResponse storesResponse) {
                        swipeRefreshLayout.setRefreshing(false);//stop refreshing


                        // Adds to whatever is already in the list; for example, if the list is
                        // empty and the response has no stores, the size stays 0, so the white
                        // background and empty view show and the grid is hidden.
                        storesArrayList.addAll(storesResponse.getResponse().getStores());
                        storesAdapter.notifyDataSetChanged();

                        if (storesArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
                        } else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }
                    }
                });
    }


    private void setUpStores() {

        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerview.setLayoutManager(gridLayoutManager);
        storesAdapter = new StoreAdapter(storesArrayList, this, false, false, new OnStoreClickListener() {
            @Override
            public void onItemClick(Stores stores, int position) {
                Intent i = new Intent(StoreListActivity.this, StoreActivity.class);
                i.putExtra("store", stores);
                // The position is sent as a String, so position 3 travels as "3".
                i.putExtra("index", "" + position);
                startActivity(i);
            }

            @Override
            public void onSettingClick(ImageView settingImage, Stores stores1, int position) {
                // Saved for menuOption, which runs after the bottom menu is closed.
                stores = stores1;
                menuFragment = new MenuBottomFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                menuFragment.setArguments(bundle);
                menuFragment.show(getSupportFragmentManager(), menuFragment.getTag());
            }
        });

        recyclerview.setAdapter(storesAdapter);
    }

    /**
     * Expects onSettingClick to have run first, since it dismisses menuFragment and uses stores
     * from that tap. Position 1 opens the editor; any other value asks to confirm a delete.
     */
    public void menuOption(int position) {
        menuFragment.dismiss();

        if (position == 1) {
            Intent i = new Intent(this, StoreEditActivity.class);
            i.putExtra("store", stores);
            i.putExtra("edit", "true");
            // Uses the same request code 100 as adding, so onActivityResult handles both cases the
            // same way.
            startActivityForResult(i, 100);
        } else {
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.deleteStore))
                    .setMessage(getResources().getString(R.string.deleteStoreMessage))
                    .setImage(R.drawable.ic_delete_comment)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                        @Override
                        public void onClick() {
                            // Reads the stores field when the button is pressed, so it deletes the
                            // store chosen from the last menu.
                            deleteStore(stores);
                        }
                    }).build();
        }
    }

    private void deleteStore(Stores stores) {
        swipeRefreshLayout.setRefreshing(true);

        // Unlike getStores, this call sends the language from settings, placed before the country
        // id.
        subscription = WebService.getInstance().getRouter().storeDelete(settings.getCustomerTokenBearer(),
                settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(),
                stores.getId(), settings.getLanguage(), settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else if (e instanceof HttpException) {
                            snack(getResources().getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onNext(TokenResponse successResponse) {
                        swipeRefreshLayout.setRefreshing(false);

                        // Shows the success screen with type "2"; its text is the server's
                        // error.desc when that is non-empty and otherwise the local storeDeleted
                        // string.
                        Intent i = new Intent(StoreListActivity.this, StoreAddSuccessActivity.class);
                        i.putExtra("name", stores.getName());
                        i.putExtra("image", "" + stores.getImage());
                        i.putExtra("cover", "" + stores.getBg());
                        i.putExtra("desc", successResponse.getError().getDesc() != null && !successResponse.getError().getDesc().isEmpty() ? successResponse.getError().getDesc() :
                                getResources().getString(R.string.storeDeleted));
                        i.putExtra("type", "2");
                        // The parameter is the same object the adapter handed to onSettingClick,
                        // so this removes the tapped entry without reloading.
                        storesArrayList.remove(stores);
                        storesAdapter.notifyDataSetChanged();

                        startActivity(i);

                    }
                });

    }


    @BindClick(R.id.add_bt)
    private void addStore() {
        // Checks login again, so a logged-out user is sent to the login screen instead of the add
        // screen.
        if (settings.isCustomerLogin()) {
            Intent i = new Intent(this, StoreAddActivity.class);
            i.putExtra("edit", "false");
            startActivityForResult(i, 100);
        } else {
            Tools.goLogin2(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a late response from calling into views after the activity is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the list when the add/edit screen reports an update
        if (100 == requestCode) {

            // The list reloads only for RESULT_OK with an "update" extra of exactly "true"; any
            // other result leaves it as it is. It is cleared first because getStores appends.
            if (resultCode == RESULT_OK && data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                storesArrayList.clear();
                getStores();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow acts like Back.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, with no other step.
        finish();
    }
}
