/*
 * Lets the user pick a single color for a product filter from the colors the web service offers
 * for a category and country. getColorsSizes fetches the list and cancels any earlier request
 * first. setUpColor marks the colors already present in the passed filter as selected and builds
 * the list. Tapping a color finishes at once, returning its id with update "true". Back returns
 * the current id with update "false". The subscription is also cancelled in onDestroy.
 */
package com.zallatra.ui.activities.filter;

import android.app.Activity;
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
import com.zallatra.data.model.Color;
import com.zallatra.data.model.EditProduct;
import com.zallatra.data.response.ColorsSizesResp;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.product.add.ProductAddColorAdapter;
import com.zallatra.ui.interfaces.Color2ClickListener;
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
public class UpdateColorActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar ;

    @BindView(R.id.title)
    TextView title ;



    Intent intent;
    /**
     * The chosen color id, sent back under "colors". It stays 0 until a filter color matches or
     * the user taps one.
     */
    int color_id = 0;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview_color;

    String category_id;

    ProductAddColorAdapter productColorAdapter;



    Subscription subscription;

    EditProduct filter;

    Category childCategory, category;

    /**
     * One list instance is shared: it is refilled in place by each response, handed to the
     * adapter, and updated by taps.
     */
    ArrayList<Color> colorArrayList = new ArrayList<>();

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        initialization();
    }

    private void initialization() {

        getWindow().setBackgroundDrawable(null);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        filter=(EditProduct) getIntent().getSerializableExtra("filter");
        childCategory=(Category) getIntent().getSerializableExtra("childCategory");
        category=(Category)getIntent().getSerializableExtra("category");
        category_id = getIntent().getStringExtra("category_id");

        Tools.log("category_id ",category_id+"");

        title.setText(getResources().getString(R.string.selectColor));
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // Pull-to-refresh reruns the same request and rebuilds the list.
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

        // Cancelling the previous request keeps a refresh from delivering two responses into the
        // same list.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // The request carries the language, category_id and the country id from settings. It runs
        // on a new thread and delivers on the main thread so the callbacks can touch views.
        subscription = WebService.getInstance()
                .getRouter()
                .getColorsSizes(language ,
                        category_id,settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ColorsSizesResp>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinner stops and the list keeps its previous contents.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ColorsSizesResp colorsSizesResp) {
                        swipeRefreshLayout.setRefreshing(false);

                        // The list is cleared and then refilled rather than replaced, so the
                        // object the adapter holds stays the same.
                        colorArrayList.clear();
                        colorArrayList.addAll(colorsSizesResp.getResponse().getColors());

                        setUpColor();
                    }
                });

    }

    private void setUpColor() {

        if (filter != null && filter.getColors() != null && filter.getColors().size()>0) {
            for (int x = 0; x < filter.getColors().size(); x++) {
                for (int y = 0; y < colorArrayList.size(); y++) {
                    // Filter colors are compared with their quotes removed, so an entry "\"12\""
                    // becomes "12" and matches the color whose id is 12.
                    if (filter.getColors().get(x).replace("\"", "").equals(String.valueOf(colorArrayList.get(y).getId()))) {
                        colorArrayList.get(y).setSelected(true);
                        // If several filter colors match, color_id ends up as the last match found
                        // in filter order.
                        color_id = colorArrayList.get(y).getId();
                    }
                }
            }
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(UpdateColorActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerview_color.setLayoutManager(layoutManager);
        // A fresh adapter is created for each response over the shared list.
        productColorAdapter = new ProductAddColorAdapter(colorArrayList, this, new Color2ClickListener() {
            @Override
            public void onItemClick(Color item, int position) {
                // A single tap is final: the selection is copied to the list and the screen
                // finishes with update "true".
                colorArrayList.get(position).setSelected(item.isSelected());
                color_id = item.getId();

                intent = new Intent();
                intent.putExtra("colors", color_id);
                intent.putExtra("update", "true");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        recyclerview_color.setAdapter(productColorAdapter);

    }




    @Override
    protected void onDestroy() {
        // Stops a request still in flight so its callbacks do not reach views after the screen is
        // gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Returns the last known color_id, which is the preselected match or 0, marked update
        // "false" so the caller can ignore it.
        intent = new Intent();
        intent.putExtra("colors", color_id);
        intent.putExtra("update", "false");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
