/*
 * Hosts five tabs, each running its own activity inside a TabHost, and surrounds them with a
 * toolbar, a navigation drawer and count badges for cart, orders, chats, notifications and offers.
 * onCreate binds the views and applies the stored language's locale and layout direction, then
 * builds the tabs. For a logged-in customer it also uploads the push token and fetches an in-app
 * message. Each onResume refreshes the cart badge from Settings, registers on the event buses and
 * rebuilds the drawer, which then fetches server counts when logged in. Every web call stores its
 * Subscription in one shared field, so that field holds only the latest call.
 */
package com.zallatra.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.app.Constants;
import com.zallatra.data.model.NotificationCount;
import com.zallatra.data.model.Notifications;
import com.zallatra.data.response.NotificationsResp;
import com.zallatra.data.response.NotificationsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.data.response.UserCountResponse;
import com.zallatra.tools.BusProvider;
import com.zallatra.tools.LocaleHelper;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.cart.CartListActivity;
import com.zallatra.ui.activities.chat.ChatDetailsAdminActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.ProfileActivity;
import com.zallatra.ui.activities.favourite.FavouriteListActivity;
import com.zallatra.ui.activities.information.AboutUsActivity;
import com.zallatra.ui.activities.information.AppSettingActivity;
import com.zallatra.ui.activities.information.DeleteAccountActivity;
import com.zallatra.ui.activities.information.IntroSliderActivity;
import com.zallatra.ui.activities.notification.NotificationsActivity;
import com.zallatra.ui.activities.notification.NotificationsDetailsActivity;
import com.zallatra.ui.activities.notification.NotificationsOrdersActivity;
import com.zallatra.ui.activities.offer.OfferAddActivity;
import com.zallatra.ui.activities.offer.OffersListActivity;
import com.zallatra.ui.activities.product.add.ProductAddActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.registration.StartUpActivity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.activities.store.StoreListActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.InAppMessageDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.common.eventbus.Subscribe;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Spork.bind in onCreate applies this layout and fills the annotated fields and click handlers
 * below; before that call the view fields are still null.
 */
@BindLayout(R.layout.activity_main)
public class MainActivity extends TabActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.nav_view)
    NavigationView navigationView;

    /**
     * Shown with the server's notification count when it is above zero; otherwise set to GONE, so
     * it takes no space.
     */
    @BindView(R.id.notifications_count)
    TextView notifications_count;

    /**
     * Follows the same rule as the notification badge: visible with the number when the offers
     * count is above zero, GONE otherwise.
     */
    @BindView(R.id.offers_count)
    TextView offers_count;

    /**
     * The profile-setting flag on this shared component is written just before switching to the
     * profile tab: true from the drawer header, false from the drawer's profile row.
     */
    @BindComponent(Cache.class)
    Cache cache;

    /**
     * Intent extra key. When it is true, onCreate relaunches the activity with the flag cleared.
     * onActivityResult writes the same key as the literal "refresh".
     */
    public static final String REFRESH = "refresh";

    /**
     * Assigned from getTabHost in onCreate before setTabs runs, because addTab, switchTab, getTab
     * and the drawer handlers all use it.
     */
    TabHost tabHost;
    /**
     * Replaced in changeDirection, onCreate and onResume, so handlers read whichever instance was
     * created last.
     */
    Settings settings;

    /**
     * Static, so every MainActivity instance shares it. ThreadEnforcer.MAIN makes Otto accept
     * registration and posting only on the main thread, which onResume satisfies.
     */
    public static Bus bus = new Bus(ThreadEnforcer.MAIN);
    /**
     * Overwritten by each request (token, logout, counts, in-app message, read), so it refers only
     * to the most recent one.
     */
    Subscription subscription;

    /**
     * Forwards NotificationCount events from BusProvider to changeCount(); registered in onResume
     * and unregistered in onPause.
     */
    private final Object countSubscriber = new Object() {
        @Subscribe
        public void changeCount(NotificationCount notificationCount) {
            // The MainActivity.this qualifier is required here. Inside this anonymous object, an
            // unqualified changeCount would resolve to this same method and recurse without end.
            MainActivity.this.changeCount(notificationCount);
        }
    };

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;

    /**
     * Chat, order and cart badges become INVISIBLE rather than GONE at zero, so the toolbar keeps
     * their space.
     */
    @BindView(R.id.chatCount)
    TextView chatCount;

    @BindView(R.id.orderCount)
    TextView orderCount;

    @BindView(R.id.cartCount)
    TextView cartCount;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Spork.bind comes right after super.onCreate so the bound views exist before the drawer
        // toggle and listeners use them.
        super.onCreate(savedInstanceState);

        Spork.bind(this);
        // changeDirection builds its own Settings to read the language. The field is then assigned
        // again on the next line.
        changeDirection();

        settings = new Settings(this);

        // Set after a language change (see onActivityResult). The language is stored again, this
        // instance finishes, and the same intent is relaunched with the flag set to false so the
        // new instance does not loop. The rest of onCreate still runs on this finishing instance.
        if (getIntent().getBooleanExtra(REFRESH, false)) {
            settings.setLanguage(settings.getLanguage());
            finish();
            Intent intent = getIntent();
            intent.putExtra(REFRESH, false);
            startActivity(intent);
        }

        // The drawer indicator is disabled, so the toolbar's hamburger does nothing. The drawer
        // opens only through the menu and menuTitle click handlers and the drawer's own gestures.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(false);

        toggle.syncState();

        // Must run before setTabs, because addTab adds each spec to this field.
        tabHost = getTabHost();
        setTabs();

        // Only a logged-in customer gets the token upload and the in-app message. The two run
        // independently, and the message request does not wait for the token.
        if (settings.isCustomerLogin()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed token fetch is dropped silently. Nothing is stored or sent.
                    if (!task.isSuccessful())
                        return;
                    String token = task.getResult();
                    // The token is saved through a fresh Settings built on the application
                    // context. setUserToken then reads the other request fields from the
                    // activity's settings field.
                    Settings settings = new Settings(getApplicationContext());
                    settings.setCustomerPushNotificationToken(token);
                    setUserToken(token);
                }
            });
            getInAppMessage();
        }
    }

    /**
     * Tab indices follow this call order: 0 Home, 1 Offers, 2 AddPost, 3 Notification, 4 Me. The
     * home click handler depends on index 0, and the drawer's profile rows depend on index 4.
     */
    private void setTabs() {
        addTab(R.drawable.ic_home_unselected, getResources().getString(R.string.Home), HomeActivity.class);
        addTab(R.drawable.offers_menu, getResources().getString(R.string.Offers), OffersListActivity.class);
        addTab(R.drawable.ic_plus_white, getResources().getString(R.string.AddPost), StartUpActivity.class);
        addTab(R.drawable.ic_notifications_white, getResources().getString(R.string.Notification), NotificationsActivity.class);
        addTab(R.drawable.ic_account_white, getResources().getString(R.string.Me), ProfileActivity.class);
    }

    /**
     * Builds one tab from an inflated tab_indicator view and an Intent for the tab's activity. The
     * Intent content makes TabActivity run that class as an embedded child activity.
     */
    private void addTab(int drawable, String label, Class<?> tabClass) {
        Intent intent = new Intent(this, tabClass);
        TabHost.TabSpec spec = tabHost.newTabSpec("tab");
        // Inflated with the tab widget as parent only for layout params (attach is false).
        // tabHost.addTab attaches it.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator,getTabWidget(), false);
        ImageView icon = tabIndicator.findViewById(R.id.icon);
        TextView text = tabIndicator.findViewById(R.id.text);
        icon.setImageResource(drawable);
        text.setText(label);
        spec.setIndicator(tabIndicator);

        spec.setContent(intent);
        tabHost.addTab(spec);
        // Runs after every addTab, and each time it replaces the listener on child 0, the home
        // tab, with an identical one. A tap on home while another tab is current switches to tab
        // 0. A tap while home is already current calls showHome on the running HomeActivity, which
        // the cast assumes because setTabs puts HomeActivity at index 0.
        getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabHost.getCurrentTab() != 0)
                    tabHost.setCurrentTab(0);
                else
                    ((HomeActivity) getCurrentActivity()).showHome();
            }
        });
    }

    /**
     * Runs on every onResume, so the header's visibility, texts, images and click listeners are
     * rebuilt from the current login state each time the activity returns. It ends by refreshing
     * the server counts when logged in.
     */
    @SuppressLint("SetTextI18n")
    private void initializeDrawer() {
        View headerLayout = navigationView.getHeaderView(0);

        RelativeLayout loginLay = headerLayout.findViewById(R.id.loginLay);
        RelativeLayout userProfileLay = headerLayout.findViewById(R.id.user_profile_Lay);
        TextView signIn_SignUp = headerLayout.findViewById(R.id.signIn_SignUp);
        RelativeLayout deleteAccountLay = headerLayout.findViewById(R.id.deleteAccountLay);
        RelativeLayout profileLay = headerLayout.findViewById(R.id.ProfileLay);
        RelativeLayout favouriteLay = headerLayout.findViewById(R.id.FavouriteLay);
        RelativeLayout storeLay = headerLayout.findViewById(R.id.StoreLay);
        RelativeLayout offerLay = headerLayout.findViewById(R.id.OfferLay);
        RelativeLayout postLay = headerLayout.findViewById(R.id.PostLay);
        RelativeLayout settingLay = headerLayout.findViewById(R.id.SettingLay);
        RelativeLayout shareLay = headerLayout.findViewById(R.id.ShareLay);
        RelativeLayout rateLay = headerLayout.findViewById(R.id.RateLay);
        RelativeLayout signOutLay = headerLayout.findViewById(R.id.SignOutLay);
        RelativeLayout contactUsLay = headerLayout.findViewById(R.id.ContactUsLay);
        RelativeLayout aboutUsLay = headerLayout.findViewById(R.id.AboutUsLay);
        RelativeLayout guidelineLay = headerLayout.findViewById(R.id.guidelineLay);

        ImageView customer_cover  = headerLayout.findViewById(R.id.customer_cover);
        ImageView customer_img = headerLayout.findViewById(R.id.customer_img);
        ProgressBar progress = headerLayout.findViewById(R.id.progress);
        TextView customer_name = headerLayout.findViewById(R.id.customer_name);
        TextView customer_email = headerLayout.findViewById(R.id.customer_email);
        TextView appVersion = headerLayout.findViewById(R.id.appVersion);
        TextView customer_id = headerLayout.findViewById(R.id.customer_id);
        AppCompatRatingBar customer_rate = headerLayout.findViewById(R.id.customer_rate);

        // The label is localized, while the number after it is a fixed literal rather than a value
        // read from the installed package.
        appVersion.setText(getResources().getString(R.string.version) + ": 1.0.177");

        // Logged-in mode needs both the login flag and stored customer info. Without either, the
        // guest branch shows the login row and hides every account-only row.
        if (settings.isCustomerLogin() && settings.getCustomerInfo(this) != null) {
            loginLay.setVisibility(View.GONE);
            userProfileLay.setVisibility(View.VISIBLE);
            signOutLay.setVisibility(View.VISIBLE);
            profileLay.setVisibility(View.VISIBLE);
            favouriteLay.setVisibility(View.VISIBLE);
            deleteAccountLay.setVisibility(View.VISIBLE);

            customer_name.setText(settings.getCustomerInfo(MainActivity.this).getName() + " " +
                    settings.getCustomerInfo(MainActivity.this).getS_name());

                // The rating displayed is the constant 4, not a value taken from the customer
                // info.
                customer_rate.setRating(4);

            customer_email.setText(settings.getCustomerInfo(MainActivity.this).getEmail());

            customer_id.setText(getResources().getString(R.string.Id) + ": " + settings.getCustomerInfo(MainActivity.this).getId());

            // The same image path feeds both the avatar and the cover. Each image is first loaded
            // with NetworkPolicy.OFFLINE, which lets Picasso use only its cache; on failure it is
            // retried from the network, and a second failure shows the placeholder drawable.
            if (settings.getCustomerInfo(this) != null && settings.getCustomerInfo(this).getImage() != null
                    && !settings.getCustomerInfo(this).getImage().isEmpty()) {
                    // One progress bar serves both images, and whichever load finishes first hides
                    // it.
                    progress.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(Constants.APP_BASE_IMAGE+settings.getCustomerInfo(this).getImage())
                            .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(customer_img, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // This callback runs after the first load has finished, so customer
                            // info and the image path are checked again before building the
                            // network URL.
                            if (settings.getCustomerInfo(MainActivity.this) != null &&
                                    settings.getCustomerInfo(MainActivity.this).getImage() != null &&
                                    !settings.getCustomerInfo(MainActivity.this).getImage().isEmpty()) {
                                Picasso.with(MainActivity.this)
                                        .load(Constants.APP_BASE_IMAGE +
                                                settings.getCustomerInfo(MainActivity.this).getImage())
                                        .placeholder(R.drawable.logo).into(customer_img, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progress.setVisibility(View.GONE);
                                    }
                                    @Override
                                    public void onError() {
                                        progress.setVisibility(View.GONE);
                                        customer_img.setImageResource(R.drawable.ic_placeholder_image);
                                    }
                                });
                            }
                        }
                    });
                    // Same cache-then-network sequence as the avatar, targeting the cover view.
                    // Its callbacks also hide the shared progress bar.
                    Picasso.with(this).load(Constants.APP_BASE_IMAGE+settings.getCustomerInfo(this).getImage()).
                            networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(customer_cover, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (settings.getCustomerInfo(MainActivity.this) != null &&
                                    settings.getCustomerInfo(MainActivity.this).getImage() != null &&
                                    !settings.getCustomerInfo(MainActivity.this).getImage().isEmpty()) {
                                Picasso.with(MainActivity.this)
                                        .load(Constants.APP_BASE_IMAGE +
                                                settings.getCustomerInfo(MainActivity.this).getImage())
                                        .placeholder(R.drawable.logo).into(customer_cover, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progress.setVisibility(View.GONE);
                                    }
                                    @Override
                                    public void onError() {
                                        progress.setVisibility(View.GONE);
                                        customer_cover.setImageResource(R.drawable.ic_placeholder_image);
                                    }
                                });
                            }
                        }
                    });
            } else {
                // With an empty or missing image path, both views get the placeholder directly,
                // and the progress bar stays in its layout state.
                customer_img.setImageResource(R.drawable.ic_placeholder_image);
                customer_cover.setImageResource(R.drawable.ic_placeholder_image);
            }
        } else {
            loginLay.setVisibility(View.VISIBLE);
            userProfileLay.setVisibility(View.GONE);
            signOutLay.setVisibility(View.GONE);
            profileLay.setVisibility(View.GONE);
            favouriteLay.setVisibility(View.GONE);
            deleteAccountLay.setVisibility(View.GONE);
        }

        // After starting login, this activity finishes, so it is no longer on the back stack.
        signIn_SignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.goLogin(MainActivity.this);
                finish();
            }
        });

        // Writes the profile-setting flag as false, whereas the header writes true. Then it
        // switches to the profile tab (index 4) and closes the drawer. A guest is sent to login
        // instead.
        profileLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isCustomerLogin()) {
                    cache.setProfileSetting(false);
                    tabHost.setCurrentTab(4);
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    Tools.goLogin(MainActivity.this);
                    finish();
                }
            }
        });

        // Same path as the profile row, but with the flag set to true.
        userProfileLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isCustomerLogin()) {
                    cache.setProfileSetting(true);
                    tabHost.setCurrentTab(4);
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    Tools.goLogin(MainActivity.this);
                    finish();
                }
            }
        });

        favouriteLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settings.isCustomerLogin()) {
                    Intent intent = new Intent(MainActivity.this, FavouriteListActivity.class);
                    startActivity(intent);
                } else {
                    Tools.goLogin(MainActivity.this);
                    finish();
                }
            }
        });

        storeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settings.isCustomerLogin()) {
                    Intent intent = new Intent(MainActivity.this, StoreListActivity.class);
                    startActivity(intent);
                } else {
                    Tools.goLogin(MainActivity.this);
                    finish();
                }
            }
        });

        // Unlike most rows, a guest goes through goLogin2 here and MainActivity is not finished.
        offerLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settings.isCustomerLogin()) {
                    Intent intent = new Intent(MainActivity.this, OfferAddActivity.class);
                    startActivity(intent);
                } else {
                    Tools.goLogin2(MainActivity.this);
                }
            }
        });

        // Calls addPostActivity, which repeats the login check and uses goLogin2. The outer check
        // already routes a guest to goLogin and finishes, so that inner branch is reached only if
        // the login state changes in between.
        postLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settings.isCustomerLogin()) {
                    addPostActivity();
                } else {
                    Tools.goLogin(MainActivity.this);
                    finish();
                }
            }
        });

        // Has no login check of its own. The row is visible only in the logged-in branch above.
        deleteAccountLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, DeleteAccountActivity.class);
                    startActivity(intent);
            }
        });

        contactUsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ChatDetailsAdminActivity.class);
                startActivity(intent);
            }
        });

        aboutUsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        guidelineLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, IntroSliderActivity.class);
                intent.putExtra("back", "true");
                startActivity(intent);
            }
        });

        // Request code 100 ties this screen to the language-change branch of onActivityResult.
        settingLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AppSettingActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        shareLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.shareApp(MainActivity.this);
            }
        });

        rateLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.rateApp(MainActivity.this);
            }
        });

        // Logs out only after confirmation: the positive button calls logout, and cancel has no
        // listener.
        signOutLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(MainActivity.this)
                        .setType(3)
                        .setTitle(getResources().getString(R.string.SignOut))
                        .setMessage(getResources().getString(R.string.SignOutMessage))
                        .setImage(R.drawable.ic_signout)
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .setPositiveButton(getResources().getString(R.string.SignOut), new com.zallatra.utilities.dialog.OnClickListener() {
                            @Override
                            public void onClick() {
                                logout();
                            }
                        })
                        .build();
            }
        });

        // Because initializeDrawer runs on each resume, the counts are re-fetched every time the
        // activity returns while logged in.
        if (settings.isCustomerLogin()) {
            getUserCounts();
        }
    }

    /**
     * Registers the push token with the server, along with the customer id, the platform string
     * "android", the push-enabled flag as 1 or 0, and the country id. It requires stored customer
     * info, since its id is read without a null check. The response and any error are ignored. The
     * request runs on a new thread and reports back on the main thread.
     */
    private void setUserToken(String token) {
        subscription = WebService.getInstance().getRouter().setToken(settings.getCustomerTokenBearer(), settings.getLanguage(),
                token, settings.getCustomerInfo(this).getId()+"", "android",
                settings.isPushNotification() ? 1 : 0, settings.getCountry().getId())
        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                    @Override
                    public void onNext(TokenResponse response) {
                    }
                });
    }

    /**
     * Whether the server call succeeds (onNext) or fails (onError), the local session is cleared
     * and LoginActivity replaces this one. A sign-out therefore always completes on the device.
     */
    private void logout() {
        subscription = WebService.getInstance().getRouter().logout(settings.getCustomerTokenBearer(), settings.getLanguage(),
                settings.getCustomerPushNotificationToken(), "android", settings.getCustomerInfo(this).getId()+"", settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        settings.setCustomerLogin(false);
                        settings.logout();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onNext(TokenResponse userResponse) {
                        settings.setCustomerLogin(false);
                        settings.logout();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Fetches the server's badge counts and stores them through setCounts, then updates each
     * badge. For example, cart 3 shows "3" while cart 0 hides it. Errors are ignored, so all
     * badges keep their previous state.
     */
    private void getUserCounts() {
        subscription = WebService.getInstance().getRouter()
                .getUserCounts(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), Tools.getCountry(settings))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserCountResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onNext(UserCountResponse userCountResponse) {
                        // Stored before any badge is touched. The cart badge here uses the server
                        // value, whereas checkCart uses settings.getCartCount.
                        settings.setCounts(userCountResponse.getResponse());
                        if (userCountResponse.getResponse().getCart() > 0) {
                            cartCount.setText("" + userCountResponse.getResponse().getCart());
                            cartCount.setVisibility(View.VISIBLE);
                        } else {
                            cartCount.setVisibility(View.INVISIBLE);
                        }

                        if (userCountResponse.getResponse().getMy_order() > 0) {
                            orderCount.setText("" + userCountResponse.getResponse().getMy_order());
                            orderCount.setVisibility(View.VISIBLE);
                        } else {
                            orderCount.setVisibility(View.INVISIBLE);
                        }

                        if (userCountResponse.getResponse().getChats() > 0) {
                            chatCount.setText("" + userCountResponse.getResponse().getChats());
                            chatCount.setVisibility(View.VISIBLE);
                        } else {
                            chatCount.setVisibility(View.INVISIBLE);
                        }

                        // The notification count goes to the app's stored badge and to the
                        // launcher icon through ShortcutBadger. Zero is applied too instead of
                        // being skipped.
                        Settings.setBadgeCount(MainActivity.this, userCountResponse.getResponse().getNotifications());
                        ShortcutBadger.applyCount(MainActivity.this, userCountResponse.getResponse().getNotifications());

                        if (userCountResponse.getResponse().getNotifications() > 0) {
                            notifications_count.setText("" + userCountResponse.getResponse().getNotifications());
                            notifications_count.setVisibility(View.VISIBLE);
                        } else {
                            notifications_count.setVisibility(View.GONE);
                        }

                        if (userCountResponse.getResponse().getOffers() > 0) {
                            offers_count.setText("" + userCountResponse.getResponse().getOffers());
                            offers_count.setVisibility(View.VISIBLE);
                        } else {
                            offers_count.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sets the locale from the stored language and picks the layout direction. "en" gives
     * left-to-right, and any other value gives right-to-left. The language must not be null,
     * because equals is called on it.
     */
    protected void changeDirection() {
        settings = new Settings(this);
        LocaleHelper.setLocale(this, settings.getLanguage());
        if(settings.getLanguage().equals("en")){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * The index follows the order in setTabs, so 4 selects the Me tab.
     */
    public void switchTab(int tabPosition) {
        tabHost.setCurrentTab(tabPosition);
    }

    public int getTab() {
        return tabHost.getCurrentTab();
    }

    /**
     * Sets the shared toolbar title. This activity never calls it itself.
     */
    public void changeTitle(String title) {
        toolbarTitle.setText(title);
    }

    /**
     * Spork invokes these private methods when the bound view is clicked, so they have no direct
     * callers here.
     */
    @BindClick(R.id.iconSearch)
    private void search() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @BindClick(R.id.toolbarChat)
    private void toolbarChat() {
        // A guest goes to login through goLogin2, and MainActivity stays open. The order handler
        // below follows the same rule.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(this);
        } else {
            startActivity(new Intent(this, ChatListActivity.class));
        }
    }

    @BindClick(R.id.toolbarOrder)
    private void toolbarOrder() {
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(this);
        } else {
            startActivity(new Intent(this, NotificationsOrdersActivity.class));
        }
    }

    /**
     * Has no login check. Request code 1 ties the cart screen to the "update" branch of
     * onActivityResult.
     */
    @BindClick(R.id.cart)
    private void cart() {
        Intent intent = new Intent(this, CartListActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Delegates so that the menu icon and the title both toggle the drawer.
     */
    @BindClick(R.id.menu)
    private void openDrawer2() {
        openDrawer();
    }

    @BindClick(R.id.menuTitle)
    private void openDrawer() {
        // Toggles the drawer: it closes if open at the start edge and opens otherwise.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Bound to the addProduct view and also called from the drawer's post row.
     */
    @BindClick(R.id.addProduct)
    private void addPostActivity() {
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(this);
        } else {
            Intent intent = new Intent(this, ProductAddActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches assume data is non-null whenever the result is RESULT_OK, because
        // getStringExtra is called on it directly.
        if (100 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("lang") != null) {
                // A language change restarts the activity twice. This instance relaunches with
                // refresh set to true, and onCreate in the new instance re-saves the language and
                // relaunches once more with refresh set to false.
                if (data.getStringExtra("lang").equals("true")) {
                    finish();
                    Intent mainActivity = getIntent();
                    mainActivity.putExtra("refresh", true);
                    startActivity(mainActivity);
                }
            }
        } else if (1 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("update") != null) {
                if (data.getStringExtra("update").equals("true")) {
                    // The cart screen reported a change, so the cart badge is re-read from
                    // Settings.
                    checkCart();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart badge updates from Settings at once, before the bus registrations and the
        // drawer rebuild.
        checkCart();
        bus.register(this);
        // Forwards NotificationCount events from BusProvider to changeCount(); the same subscriber
        // object is registered on each resume.
        BusProvider.getInstance().register(countSubscriber);
        // A new Settings is created before initializeDrawer reads the login state and customer
        // info from it.
        settings = new Settings(this);
        initializeDrawer();
    }

    /**
     * The event's contents are not used. Each NotificationCount event only re-reads the cart badge
     * from Settings.
     */
    private void changeCount(NotificationCount notificationCount) {
        checkCart();
    }

    /**
     * Public refresh: it shows the local cart count at once and, for a logged-in customer, then
     * requests every server count.
     */
    public void checkCart2() {
        checkCart();
        if (settings.isCustomerLogin()) {
            getUserCounts();
        }
    }

    /**
     * Reads only the locally stored cart count. For example, 2 shows "2", while 0 or less hides
     * the badge but keeps its space.
     */
    @SuppressLint("SetTextI18n")
    private void checkCart() {
        if (settings.getCartCount() > 0) {
                cartCount.setText("" + settings.getCartCount());
                cartCount.setVisibility(View.VISIBLE);
        } else {
            cartCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests pending in-app messages; the customer value is passed in two argument positions. A
     * message is shown only when the response's status flag is true and its data list is non-null
     * and non-empty. Errors are ignored.
     */
    private void getInAppMessage() {
        subscription = WebService.getInstance().getRouter()
                .getInAppMessage(settings.getCustomerTokenBearer(), Tools.getCustomer(this), Tools.getCustomer(this), settings.getLanguage(), Tools.getCountry(settings))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotificationsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(NotificationsResponse notificationsResp) {
                        if (notificationsResp.getError().isStatus()) {
                            if (notificationsResp.getResponse().getData() != null) {
                                if (notificationsResp.getResponse().getData().size() > 0) {
                                    displayInAppMessage(notificationsResp.getResponse());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shows only the first message in the list. The close button calls readNotification with 0 and
     * the positive button with 1, and both mark the message as read.
     */
    private void displayInAppMessage(NotificationsResp notificationsResp) {
        Notifications notifications = notificationsResp.getData().get(0);
        new InAppMessageDialog.Builder(this)
                .setInAppMessage(notificationsResp.getData().get(0))
                .setCloseButton(new com.zallatra.utilities.dialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        readNotification(notifications, 0);
                    }
                })
                .setPositiveButton(new com.zallatra.utilities.dialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        readNotification(notifications, 1);
                    }
                })
                .build();
    }

    /**
     * Marks the notification as read on the server. Only after a successful response, and only for
     * the positive button (close == 1), does it open a non-empty link through openSocial or else
     * open the details screen with the notification as an extra. With no other_data, or when the
     * request fails, nothing more happens.
     */
    private void readNotification(Notifications notifications, int close) {
        subscription = WebService.getInstance().getRouter()
                .readNotifications(settings.getCustomerTokenBearer(), notifications.getNotification_id(), settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TokenResponse tokenResponse) {
                        if (close == 1) {
                            if (notifications.getOther_data() != null) {
                                if (notifications.getOther_data().getLink() != null && !notifications.getOther_data().getLink().isEmpty()) {
                                        Tools.openSocial(MainActivity.this, notifications.getOther_data().getLink());
                                } else {
                                    Intent intent = new Intent(MainActivity.this, NotificationsDetailsActivity.class);
                                    // putExtra accepts the object only because Notifications is
                                    // Serializable or Parcelable; the details screen reads it back
                                    // under the key "notifications".
                                    intent.putExtra("notifications", notifications);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so countSubscriber receives events only while
        // the activity is in the foreground.
        BusProvider.getInstance().unregister(countSubscriber);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it asks for confirmation, and only the exit
        // button finishes the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setType(6)
                    .setTitle(getResources().getString(R.string.existApp))
                    .setMessage(getResources().getString(R.string.ExistAsk))
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.exit), new com.zallatra.utilities.dialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    })
                    .build();
        }
    }
}
