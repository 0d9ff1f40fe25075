/*
 * Pager adapter that creates one IntroFragment per tutorial and passes in the tutorial and its
 * page position. The page count equals the list size.
 */
package com.zallatra.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zallatra.data.model.Tutorial;
import com.zallatra.ui.fragments.IntroFragment;

import java.util.ArrayList;

public class IntroSliderAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Tutorial> tutorials;

    public IntroSliderAdapter(FragmentManager fm, ArrayList<Tutorial> slider) {
        super(fm);
        this.tutorials = slider;
    }

    @Override
    public Fragment getItem(int position) {
        return IntroFragment.newInstance(tutorials.get(position), position);
    }

    @Override
    public int getCount() {
        return tutorials.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title, so a tab strip tied to this pager shows no labels.
        return "";
    }

}
