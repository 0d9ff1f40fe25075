/*
 * Shows the home screen inside a parent MainActivity, switching between two views: a container
 * holding HomeFragment with a chat button, and a tab strip over a ViewPager of six list pages.
 * openList moves to the tab view at a given page and showHome returns, while the back key either
 * goes back home from the tab view or asks before closing. The parent is cast to MainActivity
 * without a check for its title and for the cart check on every resume, so this activity must be
 * hosted by a MainActivity.
 */
package com.zallatra.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallatra.R;
import com.zallatra.ui.activities.chat.ChatDetailsAdminActivity;
import com.zallatra.ui.fragments.home.AllAdsListFragment;
import com.zallatra.ui.fragments.home.BuyOnlineFragment;
import com.zallatra.ui.fragments.home.CategoriesListFragment;
import com.zallatra.ui.fragments.home.HistoryListFragment;
import com.zallatra.ui.fragments.home.HomeFragment;
import com.zallatra.ui.fragments.home.StoresListFragment;
import com.zallatra.ui.fragments.home.TimeLineListFragment;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.activity_home)
public class HomeActivity extends AppActivity {
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tabsLay)
    View tabsLay;
    @BindView(R.id.whatsapp)
    FloatingActionButton whatsapp;
    @BindView(R.id.home_container)
    NestedScrollView home_container;


    /**
     * Assigned only on first creation; after the activity is recreated the fragment manager
     * restores HomeFragment and this field stays null.
     */
    HomeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the annotated views and click handlers, so it must run before initialization
        // touches tabLayout or viewPager.
        Spork.bind(this);
        initialization(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MainActivity) getParent()).checkCart2();
    }

    private void initialization(final Bundle savedInstanceState) {
        ((MainActivity) getParent()).changeTitle(getResources().getString(R.string.Home));

        // Adding only when there is no saved state keeps a second HomeFragment from being stacked
        // on the restored one; commitAllowingStateLoss avoids the exception a plain commit throws
        // after state is saved.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            fragment = new HomeFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    add(R.id.home_container, fragment).commitAllowingStateLoss();
        }

        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // The theme-taking getColorStateList overload exists only from API 23, so older versions
        // use the one without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, null));
        } else {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
        }
    }

    /**
     * Insertion order fixes the page indices used by openList and menuOptionCart: 0 all ads, 1
     * categories, 2 buy online, 3 stores, 4 history, 5 following.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new AllAdsListFragment(), getResources().getString(R.string.allAds));
        adapter.addFrag(new CategoriesListFragment(), getResources().getString(R.string.categories));
        adapter.addFrag(new BuyOnlineFragment(), getResources().getString(R.string.buyOnline));
        adapter.addFrag(new StoresListFragment(), getResources().getString(R.string.Stores));
        adapter.addFrag(new HistoryListFragment(), getResources().getString(R.string.history));
        adapter.addFrag(new TimeLineListFragment(), getResources().getString(R.string.following));
        viewPager.setAdapter(adapter);
        // For the inherited language "ar" the pager is rotated 180 degrees about its Y axis, which
        // mirrors it horizontally.
        if (language.equals("ar"))
            viewPager.setRotationY(180);

    }

    /**
     * i is a page index in the order set by setupViewPager; for example openList(4) hides the home
     * container and chat button and shows the history page.
     */
    public void openList(int i){
        tabsLay.setVisibility(View.VISIBLE);
        home_container.setVisibility(View.GONE);
        whatsapp.setVisibility(View.GONE);
        viewPager.setCurrentItem(i);
    }

    @BindClick(R.id.whatsapp)
    void whatsapp() {
        Intent intent = new Intent(HomeActivity.this, ChatDetailsAdminActivity.class);
        startActivity(intent);
    }

    public void showHome(){
        tabsLay.setVisibility(View.GONE);
        home_container.setVisibility(View.VISIBLE);
        whatsapp.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards the item count to the current page, which must be 4 or 5: page 4 is cast to
     * HistoryListFragment and any other index to TimeLineListFragment, so pages 0 to 3 fail the
     * cast. instantiateItem returns the fragment already attached at that position when there is
     * one.
     */
    public void menuOptionCart(int items){
        ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
        if (viewPager.getCurrentItem() == 4){
            ((HistoryListFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).menuOptionCart(items);
        }else{
            ((TimeLineListFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).menuOptionCart(items);
        }
    }

    @Override
    public void onBackPressed() {

        // From the tab view, back only returns to the home view; only from the home view does it
        // ask before finishing.
        if(tabsLay.getVisibility()==View.VISIBLE){
            showHome();
        }else {
            new AlertDialog.Builder(this)
                    .setType(6)
                    .setTitle(getResources().getString(R.string.existApp))
                    .setMessage(getResources().getString(R.string.ExistAsk))
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.exit), new OnClickListener() {
                        @Override
                        public void onClick() {
                            HomeActivity.this.finish();
                        }
                    }).build();
        }
    }

    /**
     * Keeps two parallel lists that addFrag grows together, so one position indexes both a page
     * and its tab title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
