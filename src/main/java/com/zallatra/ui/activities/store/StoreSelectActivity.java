/*
 * Lets a logged-in customer pick one store from the StoresList passed in the "store" extra and
 * returns the choice to the caller. Guests are sent to login and the screen closes without
 * building any views. Picking a store sets RESULT_OK with update "true" and the store's name, id
 * and list position, then finishes.
 */
package com.zallatra.ui.activities.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Stores;
import com.zallatra.data.model.StoresList;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.store.StoreAdapter;
import com.zallatra.ui.interfaces.OnStoreClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

@BindLayout(R.layout.activity_store_select)
public class StoreSelectActivity extends AppActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Holds the list passed in; its stores are copied into storesArrayList, which the adapter is
     * built over.
     */
    StoresList store;

    // Recycler view items
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    ArrayList<Stores> storesArrayList = new ArrayList<>();
    StoreAdapter storesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        // if not login
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }
    }

    private void initialization() {

        // Removes the window background so only the layout draws behind the list.
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.selectStore));
        }
        title.setText(getString(R.string.selectStore));

        // Without this extra, setUpStores never runs and the list has no adapter.
        if (getIntent().getSerializableExtra("store") != null) {
            store = (StoresList) getIntent().getSerializableExtra("store");
            storesArrayList.addAll(store.getStores());
            setUpStores();
        }
    }

    private void setUpStores() {
        recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        storesAdapter = new StoreAdapter(storesArrayList, this, true, false,
                new OnStoreClickListener() {
                    @Override
                    public void onItemClick(Stores store, int position) {
                        // Id and position are sent as strings, so a receiver reads them with
                        // getStringExtra and parses them itself.
                        Intent intent = new Intent();
                        intent.putExtra("update", "true");
                        intent.putExtra("store_name", store.getName());
                        intent.putExtra("store_id", "" + store.getId());
                        intent.putExtra("position", "" + position);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onSettingClick(ImageView imageView, Stores store, int position) {
                    }
                }
        );
        recyclerview.setAdapter(storesAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes without setResult, so the caller receives RESULT_CANCELED and no data.
        finish();
    }
}
