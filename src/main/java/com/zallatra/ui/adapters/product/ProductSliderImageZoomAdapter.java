/*
 * Feeds a fragment pager with one ProductSliderZoomFragment per Slider, built on demand from the
 * entry and its index. The state-saving base class may destroy off-screen pages and recreate them
 * later through getItem, and page titles are always empty strings.
 */
package com.zallatra.ui.adapters.product;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zallatra.data.model.Slider;
import com.zallatra.ui.fragments.product.ProductSliderZoomFragment;

import java.util.ArrayList;

public class ProductSliderImageZoomAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Slider> sliders;

    public ProductSliderImageZoomAdapter(FragmentManager fm, ArrayList<Slider> sliders) {
        super(fm);
        this.sliders = sliders;
    }

    @Override
    public Fragment getItem(int position) {
        return ProductSliderZoomFragment.newInstance(sliders.get(position), position);
    }

    @Override
    public int getCount() {
        return sliders.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
