/*
 * Pages through a list of ads handed over in a ProductsSwipe extra, showing one fragment per ad
 * and opening at the stored position. A page listener keeps productPosition current, and
 * menuOption uses that position to pass menu actions to the fragment the adapter returns for the
 * visible page. After each onStart a swipe hint view appears with an animation after three
 * seconds, and onStop cancels that pending step. onDestroy empties the list and notifies the
 * adapter.
 */
package com.zallatra.ui.activities.product;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zallatra.R;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.tools.Action;
import com.zallatra.ui.adapters.product.ProductViewPagerAdapter;
import com.zallatra.ui.fragments.product.ProductViewFragment;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

@BindLayout(R.layout.activity_product_view)
public class ProductViewActivity extends AppActivity {
    public static final String PRODUCTS = "products";

    @BindView(R.id.pager)
    ViewPager mViewPager;

    @BindView(R.id.next_swipe)
    View productNext;

    ProductsSwipe productsSwipe;
    ArrayList<Ads> productsArrayList = new ArrayList<>();

    ProductViewPagerAdapter productViewPagerAdapter;

    /**
     * Index of the visible page; it starts at the position taken from the extra, or 0 when there
     * is none.
     */
    int productPosition;

    /**
     * Holds only the delayed swipe-hint task, so onStop can remove everything queued on it.
     */
    private final Handler swipeHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        this.initialization();
    }

    private void initialization() {

        productsArrayList.clear();

        // Without the extra the pager gets an empty list and productPosition stays 0.
        if (getIntent().getExtras() != null && getIntent().hasExtra(PRODUCTS)) {

            productsSwipe = (ProductsSwipe) getIntent().getExtras().getSerializable(PRODUCTS);

            productsArrayList.addAll(productsSwipe.getProducts());

            productPosition = productsSwipe.getPosition();
        }

        productViewPagerAdapter = new ProductViewPagerAdapter(getSupportFragmentManager(), productsArrayList);
        mViewPager.setAdapter(productViewPagerAdapter);
        mViewPager.setCurrentItem(productPosition);
        mViewPager.setOffscreenPageLimit(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                productPosition = position;

                // Fires when the second-to-last page is selected: with 10 ads, selecting page 8
                // calls loadMore.
                if (productsArrayList != null && position < productsArrayList.size() && position == productsArrayList.size() - 2) {
                    loadMore();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadMore() {
        if (productsArrayList != null) {
            productsArrayList.size();
        }
    }

    /**
     * Called with a menu item id; the cast assumes every adapter item is a ProductViewFragment.
     */
    public void menuOption(int id) {

        ProductViewFragment viewFragment = (ProductViewFragment) productViewPagerAdapter.getItem(productPosition);
        viewFragment.menuOption(id, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Hidden on each start so the hint reappears only after the three-second delay.
        if (productNext != null)
            productNext.setVisibility(View.GONE);

        if (productsArrayList != null)
            swipeHandler.postDelayed(new Runnable() {
                public void run() {
                    if (productNext != null) {
                        productNext.setVisibility(View.VISIBLE);
                        Action.animateSwipe(productNext);
                    }
                }
            }, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every callback and message queued on this handler, which covers the
        // pending hint task.
        swipeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the list and then notifies the adapter, so the pager sees no items while it is
        // torn down.
        if (productsArrayList != null) {
            productsArrayList.clear();
            productsArrayList = null;

            if (productViewPagerAdapter != null) {
                productViewPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
