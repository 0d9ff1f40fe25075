/*
 * Start-up screen that initializes Firebase and App Check, then sends the user to the right first
 * screen. When a country is saved in Settings, it first fetches that country's categories in
 * English and stores them; whether that request succeeds or fails, initialization runs afterward.
 * With no saved country, initialization runs at once. initialization reads optional notification
 * extras: an "action" extra hands the payload to Tools.handleNotification, and otherwise login
 * state chooses the driver screen, the main screen or the intro slider. onPause finishes the
 * activity once it is covered.
 */
package com.zallatra.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.data.model.NotificationsObject;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.driver.DriverMainActivity;
import com.zallatra.ui.activities.information.IntroSliderActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.annotations.BindComponent;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_splash)
public class SplashActivity extends Activity {

    /**
     * Injected by Spork.bind in onCreate; this class never reads it.
     */
    @BindComponent(Cache.class)
    Cache cache;

    Settings settings;
    NotificationsObject notificationsObject ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These window calls come before Spork.bind, which applies the @BindLayout layout, because
        // a window feature cannot be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //enable full screen

        Spork.bind(this);

        // Initialize Firebase
        FirebaseApp.initializeApp(this);

        // Initialize App Check Client
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(
                DebugAppCheckProviderFactory.getInstance());


        settings = new Settings(this);
        // The saved country decides whether a network call runs first; both paths end in
        // initialization.
        if (settings.getCountry()!=null)
        {
            getCategoriesData();
        }
        else {
            initialization();
        }

    }

    final void initialization() {
        Intent i;
        // other_data is parsed before the action check, so notificationsObject is set by the time
        // setUpNotifications passes it on.
        if (getIntent().hasExtra("other_data") && getIntent().getExtras().get("other_data")!=null)
        {
            Gson gson = new Gson();
            notificationsObject = gson.fromJson(getIntent().getExtras().get("other_data").toString(), NotificationsObject.class);
        }
        // This branch never calls finish itself; the activity ends through onPause once another
        // screen covers it.
        if (getIntent().hasExtra("action") && getIntent().getExtras().get("action")!=null)
        {
            setUpNotifications();
        }
        else {
            if (settings.isCustomerLogin()) {
                // An is_driver value of 0 opens MainActivity and any other value opens
                // DriverMainActivity; both clear the task above them.
                if (settings.getCustomerInfo(this).getIs_driver()==0) {
                    i = new Intent(this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }else {
                    i = new Intent(this, DriverMainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            } else {
                // A user who is not logged in but skipped login goes to MainActivity; otherwise
                // the intro slider opens with "back" set to "false" and no clear flags.
                if (settings.isSkipped()) {
                    i = new Intent(this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    i = new Intent(this, IntroSliderActivity.class);
                    i.putExtra("back", "false");
                    startActivity(i);
                }
            }
            // Finishing here means back from the next screen does not return to the splash.
            finish();
        }
    }

    private void setUpNotifications() {
        // Only extras carrying collapse_key are treated as a push payload; each field defaults to
        // "" when its key is absent.
        if (getIntent().getExtras()!=null && getIntent().getExtras().get("collapse_key")!=null )
        {
            String action_ ="" ;
            String object_type_ ="";
            String notification_id = "" ;
            String order_type ="" ;
            String title_notified ="" ;
            String url ="";
            String store ="";
            String order="";
            if (getIntent().getExtras().get("action")!=null)
                action_ = getIntent().getExtras().get("action").toString();
            if (getIntent().getExtras().get("object_type")!=null)
                object_type_ = getIntent().getExtras().get("object_type").toString() ;
            if (getIntent().getExtras().get("notification_id")!=null)
                notification_id = getIntent().getExtras().get("notification_id").toString() ;
            if (getIntent().getExtras().get("order_type")!=null)
                order_type = getIntent().getExtras().get("order_type").toString() ;
            if (getIntent().getExtras().get("object_name")!=null)
                title_notified = getIntent().getExtras().get("object_name").toString() ;
            if (getIntent().getExtras().get("url")!=null)
                url = getIntent().getExtras().get("url").toString() ;
            if (getIntent().getExtras().get("store_id")!=null)
                store = getIntent().getExtras().get("store_id").toString() ;
            if (getIntent().getExtras().get("order_id")!=null)
                order = getIntent().getExtras().get("order_id").toString() ;
            // Nothing is handled unless a title is present, even if the other fields are set.
            if (getIntent().getExtras().get("title")!=null) {
                String messageBody = getIntent().getExtras().get("title").toString();

                Tools.handleNotification(this , messageBody , action_ , object_type_ , notification_id , order_type , notification_id , title_notified ,url, ""+store , ""+ order , notificationsObject);
            }
        }
    }

    private void getCategoriesData() {
        // The language is fixed to "en"; the request runs on a new thread and its callbacks run on
        // the main thread.
        WebService.getInstance().getRouter().getAllCategories(settings.getCountry().getId(),"en")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoriesResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request does not block start-up; routing goes on without
                        // updating the stored categories.
                        initialization();
                    }

                    @Override
                    public void onNext(CategoriesResponse categories) {
                        // Categories are stored before routing, so the screens started next can
                        // read them.
                        Settings.setCategoriesList(SplashActivity.this , categories.getResponse());
                        initialization();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes the splash from the back stack as soon as any other activity
        // comes to the front.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
