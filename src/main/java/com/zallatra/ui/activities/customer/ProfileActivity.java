/*
 * Hosts the customer's profile area inside a parent MainActivity: a tabbed pager of profile,
 * advertising, wallet, settings and about fragments, visible only to a logged-in customer. Nothing
 * loads in onCreate; each onResume picks the logged-in or logged-out layout and, when logged in,
 * fetches the customer, stores it in settings and builds the pager when needed. Only one customer
 * request is in flight at a time because getCustomer cancels the previous one. The parent supplies
 * the title, a cart check and back navigation, so this screen works only when embedded in
 * MainActivity.
 */
package com.zallatra.ui.activities.customer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.fragments.customer.ProfileAboutFragment;
import com.zallatra.ui.fragments.customer.ProfileAdvertisingFragment;
import com.zallatra.ui.fragments.customer.ProfileFragment;
import com.zallatra.ui.fragments.customer.ProfileUpdateFragment;
import com.zallatra.ui.fragments.customer.ProfileWalletFragment;
import com.zallatra.utilities.AppActivity;
import com.google.android.material.tabs.TabLayout;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_profile)
public class ProfileActivity extends AppActivity {

    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.layNotLogged)
    View layNotLogged;
    @BindView(R.id.layLogged)
    View layLogged;
    @BindView(R.id.login_progress)
    View mProgressView;

    ViewPagerAdapter adapter;
    Subscription subscription;
    /**
     * Injected by Spork.bind; its profile-setting flag tells setupViewPager to open the settings
     * page once.
     */
    @BindComponent(Cache.class)
    Cache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first; the next line also requires getParent() to be a MainActivity,
        // or the cast fails.
        Spork.bind(this);

        ((MainActivity) getParent()).changeTitle(getResources().getString(R.string.Me));

    }

    private void setupViewPager(ViewPager viewPager) {
        // Each call creates a new adapter and new fragment instances; the page order fixes the
        // indices that menuOption (1) and the settings jump (3) rely on.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new ProfileFragment(), getResources().getString(R.string.profile));
        adapter.addFrag(new ProfileAdvertisingFragment(), getResources().getString(R.string.myAdvertising));
        adapter.addFrag(new ProfileWalletFragment(), getResources().getString(R.string.myWallet));
        adapter.addFrag(new ProfileUpdateFragment(), getResources().getString(R.string.action_settings));
        adapter.addFrag(new ProfileAboutFragment(), getResources().getString(R.string.aboutApp));

        viewPager.setAdapter(adapter);

        // language must be non-null here; for "ar" the pager is mirrored by a 180-degree Y
        // rotation.
        if (language.equals("ar"))
            viewPager.setRotationY(180);

        // The flag is cleared as it is read, so only the first build after it is set opens page 3
        // (settings); later builds open page 0.
        if (cache.isProfileSetting()) {
            cache.setProfileSetting(false);
            viewPager.setCurrentItem(3);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @BindClick(R.id.layNotLogged)
    void layNotLogged() {
        Tools.goLogin2(this);
    }

    private void getCustomer() {
        // Cancels any earlier request so two responses cannot both rebuild the pager.
        if (subscription != null)
            subscription.unsubscribe();
        showProgress(true);
        subscription = WebService.getInstance().getRouter()
                .getCustomer(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(this).getId(),
                        settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerResponse>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);

                        // HTTP and unexpected errors both show the profile error through
                        // Tools.apiError; I/O failures use the connection-status display.
                        if (e instanceof HttpException) {
                            Tools.apiError(ProfileActivity.this, getResources().getString(R.string.apiError_GetProfile));
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            Tools.apiError(ProfileActivity.this, getResources().getString(R.string.apiError_GetProfile));
                        }

                    }

                    @Override
                    public void onNext(CustomerResponse response) {
                        if (response.getError().isStatus()) {
                            showProgress(false);
                            settings.setCustomerInfo(ProfileActivity.this, response.getResponse());
                            // The pager is built on the first load and rebuilt only while page 0
                            // is shown, so a resume on another tab keeps the current page; for
                            // example, on page 2 the customer info is saved but the pager is left
                            // untouched.
                            if (adapter == null || viewPager.getCurrentItem() == 0) {
                                setupViewPager(viewPager);
                                tabLayout.setupWithViewPager(viewPager);
                                // getColorStateList with a theme argument exists from API 23 (M);
                                // older versions use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, null));
                                else
                                    tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
                            }
                        } else {
                            // Code 501 shows the fixed profile error; other failing codes show the
                            // server's description in a snackbar. The progress view is then hidden
                            // by onCompleted.
                            if (response.getError().getCode() == 501) {
                                Tools.apiError(ProfileActivity.this, getResources().getString(R.string.apiError_GetProfile));
                            } else {
                                snack(response.getError().getDesc());
                            }
                        }
                    }
                });
    }

    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before the fade and again when it ends, so a hidden view ends up GONE
        // after fading out and a shown one stays VISIBLE.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void menuOption(int option) {
        ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
        // Fetches page 1, which FragmentPagerAdapter returns from the FragmentManager if already
        // added; finishUpdate commits any transaction this started. The pager must be built first,
        // or getAdapter returns null.
        ProfileAdvertisingFragment fragment = (ProfileAdvertisingFragment) adapter.instantiateItem(viewPager, 1);
        adapter.finishUpdate(viewPager);
        fragment.menuOption(option);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists kept in step by addFrag: the title at index i belongs to the fragment at
         * index i.
         */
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

    @Override
    protected void onResume() {
        super.onResume();
        ((MainActivity) getParent()).checkCart2();

        // Checked on every resume, so logging in elsewhere and coming back shows the profile and
        // starts a fresh fetch.
        if (!settings.isCustomerLogin()) {
            layLogged.setVisibility(View.GONE);
            layNotLogged.setVisibility(View.VISIBLE);
        } else {
            layLogged.setVisibility(View.VISIBLE);
            layNotLogged.setVisibility(View.GONE);
            getCustomer();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending customer request so its callbacks do not touch views after destroy.
        if (subscription != null)
            subscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Does not finish this activity; asks the parent MainActivity to switch to its first tab
     * instead.
     */
    @Override
    public void onBackPressed() {
        ((MainActivity) getParent()).switchTab(0);
    }

}
