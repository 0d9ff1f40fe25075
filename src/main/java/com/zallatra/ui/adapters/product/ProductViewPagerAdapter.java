/*
 * Pages through a list of Ads, creating a ProductViewFragment for each one from its id turned into
 * a string, and limits what goes into saved instance state. getItem and getCount treat a null list
 * or an out-of-range position as no page, while getPageTitle expects a valid index.
 */
package com.zallatra.ui.adapters.product;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zallatra.data.model.Ads;
import com.zallatra.ui.fragments.product.ProductViewFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class ProductViewPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Ads> products;

    public ProductViewPagerAdapter(FragmentManager fm, ArrayList<Ads> products) {
        super(fm);
        this.products = products;
    }

    @Override
    public Fragment getItem(int position) {
        if (products != null && position >= 0 && position < products.size()) {
            return ProductViewFragment.newInstance("" + products.get(position).getId());
        }
        return null;
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public Parcelable saveState() {

        // The parent's bundle holds per-page fragment states under the "states" key; if the parent
        // returns null, an empty Bundle is returned below, so callers never receive null.
        Bundle savedState = (Bundle) super.saveState();

        if (savedState != null) {
            Parcelable[] states = savedState.getParcelableArray("states");

            if (states != null) {
                // Keeps a slice that ends one before the last entry, at its original indexes; other
                // entries become null. With 10 states it keeps indexes 7 to 8 (two entries). With 2
                // states it keeps index 0 only.
                int from = states.length > 3 ? states.length - 3 : 0;
                Parcelable[] kept = new Parcelable[states.length];
                System.arraycopy(states, from, kept, from, states.length - 1 - from);
                states = kept;
            }

            // On API 24 (N) and later the trimmed array is replaced by null, so no page states are
            // saved and pages are rebuilt fresh; only older versions keep the trimmed slice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                savedState.putParcelableArray("states", states);
            } else {
                savedState.putParcelableArray("states", null);
            }
        } else {
            savedState = new Bundle();
        }

        return savedState;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title labels the ad id, e.g. "PRODUCT ID:42"; unlike getItem, it does not check the
        // position.
        return "PRODUCT ID:" + products.get(position).getId();
    }
}
