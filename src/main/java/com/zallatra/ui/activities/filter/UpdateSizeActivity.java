/*
 * Lets the user pick one size from the sizes the server lists for a category, marking any size
 * already named in the product passed in. initialization reads the intent extras and starts
 * getColorsSizes; on success onNext refills sizeArrayList and setUpSize marks the matches and
 * builds the list adapter. Tapping a row returns that size id with "update" set to "true". Back or
 * the home arrow returns the current size_id with "update" set to "false". Pull-to-refresh runs
 * the same fetch again, cancelling any request still pending.
 */
package com.zallatra.ui.activities.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.EditProduct;
import com.zallatra.data.model.Size;
import com.zallatra.data.response.ColorsSizesResp;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.product.add.ProductAddSizeAdapter;
import com.zallatra.ui.interfaces.SizeClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_update_size)
public class UpdateSizeActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview_size;

    ProductAddSizeAdapter productSizeAdapter;
    EditProduct filter;
    Category childCategory;
    Category category;
    String category_id;
    Intent intent;
    /**
     * Returned by onBackPressed, so it stays 0 unless setUpSize finds a matching size or a row is
     * tapped.
     */
    int size_id = 0;
    /**
     * The same list instance is handed to the adapter and is cleared and refilled in place on each
     * response.
     */
    ArrayList<Size> sizeArrayList = new ArrayList<>();
    /**
     * Held so that a refresh or onDestroy can cancel a request that is still pending.
     */
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        //set toolbar _______________________________________________
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The "filter" extra may be absent; setUpSize checks it for null. category_id is sent with
        // the sizes request.
        filter = (EditProduct) getIntent().getSerializableExtra("filter");
        childCategory = (Category) getIntent().getSerializableExtra("childCategory");
        category = (Category) getIntent().getSerializableExtra("category");
        category_id = getIntent().getStringExtra("category_id");
        Tools.log("category_id ", "" + category_id);


        title.setText(getResources().getString(R.string.selectSize));

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getColorsSizes();
            }
        });

        getColorsSizes();
    }

    private void getColorsSizes() {
        swipeRefreshLayout.setRefreshing(true);
        // Cancelling the earlier request means only the latest refresh reaches onNext and rebuilds
        // the list.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = WebService.getInstance().getRouter()
                .getColorsSizes(language, category_id, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ColorsSizesResp>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ColorsSizesResp resp) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing before addAll keeps rows from a previous load from piling up
                        // when the user refreshes.
                        sizeArrayList.clear();
                        sizeArrayList.addAll(resp.getResponse().getSizes());
                        setUpSize();
                    }
                });
    }

    private void setUpSize() {
        // Each stored size has its double quotes stripped before it is compared with
        // Size.getSize(), so "\"XL\"" matches a size named XL. When several sizes match, all of
        // them are marked selected, but size_id keeps the id of the last match in loop order.
        if (filter != null && filter.getSizes() != null && filter.getSizes().size() > 0) {
            for (int j = 0; j < filter.getSizes().size(); j++) {
                for (int i = 0; i < sizeArrayList.size(); i++) {
                    if (filter.getSizes().get(j).replace("\"", "").equals(sizeArrayList.get(i).getSize())) {
                        sizeArrayList.get(i).setSelected(true);
                        size_id = sizeArrayList.get(i).getId();
                    }
                }

            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerview_size.setLayoutManager(layoutManager);
        // A new adapter is built on every successful response, replacing the one from any earlier
        // load.
        productSizeAdapter = new ProductAddSizeAdapter(sizeArrayList, this, new SizeClickListener() {
            @Override
            public void onItemClick(Size size, int position) {
                // Copies the clicked item's selected state into the shared list before this screen
                // returns the id.
                sizeArrayList.get(position).setSelected(size.isSelected());
                size_id = size.getId();
                intent = new Intent();
                intent.putExtra("sizes", size_id);
                intent.putExtra("update", "true");
                // Back also reports OK, so callers tell the two apart by "update".
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerview_size.setAdapter(productSizeAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow goes through onBackPressed, so it also returns the result with "update"
        // set to "false".
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a late response from touching the views of a destroyed activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Also reports RESULT_OK with the current size_id, so the only way to tell it from a row
        // tap is the "update" extra.
        intent = new Intent();
        intent.putExtra("sizes", size_id);
        intent.putExtra("update", "false");
        setResult(RESULT_OK, intent);
        finish();
    }
}
