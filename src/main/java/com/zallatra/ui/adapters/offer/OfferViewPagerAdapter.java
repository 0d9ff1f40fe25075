/*
 * Supplies a pager with one offer-details fragment for each offer in the given list, passing that
 * offer's id as a string, and titles each page with the id. The pager state is trimmed before
 * saveState returns it, so fewer page states survive a save.
 */
package com.zallatra.ui.adapters.offer;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zallatra.data.model.Offers;
import com.zallatra.ui.fragments.OffersDetailsFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class OfferViewPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Offers> offers;

    public OfferViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Offers> offers) {
        super(fragmentManager);
        this.offers = offers;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list or a position outside the list gives no fragment instead of throwing.
        if (offers != null && position >= 0 && position < offers.size()) {
            return OffersDetailsFragment.newInstance(offers.get(position).getId() + "");
        }
        return null;
    }

    @Override
    public int getCount() {
        return offers != null ? offers.size() : 0;
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            // Keeps at most two saved page states at their original indices and always clears the
            // last one. With 5 states, only indices 2 and 3 remain non-null.
            Parcelable[] fragments = bundle.getParcelableArray("states");
            if (fragments !=null) {
                Arrays.fill(fragments, 0, fragments.length > 3 ? fragments.length - 3 : 0, null);
                fragments[fragments.length - 1] = null;
            }
            // Below API level N the trimmed array is written back. From N on, the array is
            // replaced by null, so no page state is saved.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                bundle.putParcelableArray("states", fragments);
            else{
                bundle.putParcelableArray("states", null);
            }
        } else {
            bundle = new Bundle();
        }
        return bundle;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An offer with id 42 gets the title PRODUCT ID:42.
        return "PRODUCT ID:" + offers.get(position).getId();
    }
}
