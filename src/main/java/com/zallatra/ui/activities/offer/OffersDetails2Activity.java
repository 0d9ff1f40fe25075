/*
 * Sets up the toolbar with an up arrow and the offer-details title, then fills the offer list from
 * the intent before the adapter is built on that list and the first page is chosen. The up arrow
 * and the back key both end the screen through onBackPressed, which calls finish.
 */
package com.zallatra.ui.activities.offer;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zallatra.R;
import com.zallatra.data.model.Offers;
import com.zallatra.data.model.OffersSwipe;
import com.zallatra.ui.adapters.offer.OfferViewPagerAdapter;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

/**
 * Pages through the offers loaded by OffersListActivity, one OffersDetailsFragment per offer,
 * starting at the tapped one. Reads the "offers" extra (OffersSwipe) and, for the first page, its
 * position.
 */
@BindLayout(R.layout.activity_offers_details2)
public class OffersDetails2Activity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.pager)
    ViewPager mViewPager;

    /**
     * Without the "offers" extra the pager is empty and starts at page 0.
     */
    ArrayList<Offers> offersArrayList = new ArrayList<>();
    OfferViewPagerAdapter offerViewPagerAdapter;
    int offerPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout, the toolbar and the pager fields; initialization uses both views, so
        // it has to run after this.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.offerDetails));
        }

        if (getIntent().getSerializableExtra("offers") != null) {
            OffersSwipe offersSwipe = (OffersSwipe) getIntent().getSerializableExtra("offers");
            // A missing offer list in the extra leaves the pager empty but still keeps the stored
            // position.
            if (offersSwipe.getOffers() != null) {
                offersArrayList.addAll(offersSwipe.getOffers());
            }
            offerPosition = offersSwipe.getPosition();
        }

        offerViewPagerAdapter = new OfferViewPagerAdapter(getSupportFragmentManager(), offersArrayList);
        mViewPager.setAdapter(offerViewPagerAdapter);
        // This runs after setAdapter because the pager needs the adapter's page count to move. For
        // example, a position of 3 opens the fourth offer.
        mViewPager.setCurrentItem(offerPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives here with the platform home id.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
