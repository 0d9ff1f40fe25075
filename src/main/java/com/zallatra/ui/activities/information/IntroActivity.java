/*
 * Shows tutorial slides from the home endpoint, with an optional embedded video, and advances them
 * on a timer until the last page. Initialization builds the pager, starts the timer and sends the
 * request in that order. onNext then fills the items list that the adapter, the timer's handler
 * and the page listener all read. A java.util.Timer posts a message every three seconds to a
 * main-looper Handler, which moves the pager on from currentIndex. Back and skip both unsubscribe
 * and stop the timer, and skip then opens country selection.
 */
package com.zallatra.ui.activities.information;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.ViewPager;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Tutorial;
import com.zallatra.data.response.HomeResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.country.CountrySelectionActivity;
import com.zallatra.ui.adapters.IntroSliderAdapter;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.DepthPageTransformer;
import com.zallatra.utilities.FixedSlowViewpager;
import com.viewpagerindicator.CirclePageIndicator;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_into)
public class IntroActivity extends AppActivity {

    IntroSliderAdapter mSliderViewPager;

    @BindView(R.id.home_slider_pager)
    ViewPager mViewPager;

    @BindView(R.id.indicator)
    CirclePageIndicator circlePageIndicator;

    ArrayList<Tutorial> items = new ArrayList<>() ;
    Handler handler;
    Timer timer;

    Subscription subscription ;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.loading_indicator)
    View loadingView ;

    /**
     * Written by the page listener on every swipe or scroll and by the timer handler, so automatic
     * advance continues from wherever the user left the pager.
     */
    int currentIndex ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        Initialization();
    }

    private void Initialization(){
        settings = new Settings(this);
        settings.setFirst(true);

        // The pager must exist before the timer, whose handler moves it. The list is still empty
        // here, so ticks are ignored until onNext adds slides.
        setUpPager();
        setUpTimer();
        getHomeData();
    }

    private void setUpPager() {
        mSliderViewPager = new IntroSliderAdapter(getSupportFragmentManager(),items);
        mViewPager.setAdapter(mSliderViewPager);
        circlePageIndicator.setViewPager(mViewPager);
        // Read while the list is still empty, so this passes 0, which ViewPager raises to its
        // minimum of 1.
        mViewPager.setOffscreenPageLimit(items.size());
        try {
            // Replace the pager's scroller to slow down page transitions
            Field mScroller;
            // Reflection on ViewPager's private scroller field. Any of the caught failures leaves
            // the default scroller in place, and the intro still works.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSlowViewpager scroller = new FixedSlowViewpager(mViewPager.getContext(), 3000);
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }

        // true reverses the order in which pages are drawn while the transformer runs.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                circlePageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                currentIndex = position;
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                circlePageIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    private void setUpTimer() {
        timer = new Timer();
        // The first run fires immediately (delay 0) and then every 3000 ms, possibly before
        // handler is assigned below, hence the null check. The task runs on the timer's own
        // thread, so it only posts a message and leaves view work to the main-looper handler.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try{
                    if (handler!=null){
                        handler.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 0, 3000);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                super.handleMessage(inputMessage);
                // A null timer means back, skip or the end-of-slides branch already stopped it, so
                // a message still queued does nothing.
                if (timer!=null){
                    // With 3 items the index goes 1, 2, 3. ViewPager clamps 3 to the last page,
                    // and the next tick sees 3 == size and cancels the timer. While the list is
                    // still empty, ticks are ignored.
                    if (currentIndex < items.size() ) {
                        currentIndex ++;
                        mViewPager.setCurrentItem(currentIndex, true);
                    } else if (!items.isEmpty()) {
                        timer.cancel();
                        timer = null ;
                    }
                }
            }
        };
    }

    private void setupVideo(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // The caller passes a bare video id, not a full link, and the returned markup is loaded as
        // text/html.
        webView.loadData(Tools.getYoutubeEmbedded(url), "text/html", "utf-8");
        webView.setWebViewClient(new WebViewClient());
    }

    public void getHomeData(){
        loadingView.setVisibility(View.VISIBLE);
        // The Subscription is kept so back and skip can cancel a pending request before the
        // activity finishes.
        subscription   = WebService.getInstance().getRouter().getHome(Tools.getCountry(settings),language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeResponse>() {
                    @Override
                    public void onCompleted() {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        if (e instanceof HttpException) {
                            HttpException response = (HttpException)e;
                        }
                        else {
                            // Only an IOException reaches the user, as a connection notice; HTTP
                            // and other errors just hide the loader.
                            if(e instanceof IOException) {
                                showConnectionStatus(false);
                            }else{
                                String error = e.getMessage();
                            }
                        }
                    }

                    @Override
                    public void onNext(HomeResponse result) {
                        loadingView.setVisibility(View.GONE);

                        // Tutorials are appended only when the list is non-empty, but the adapter
                        // is notified either way.
                        if (result.getResponse().getTutorial()!=null && result.getResponse().getTutorial().size() >0 )
                            items.addAll(result.getResponse().getTutorial());

                        mSliderViewPager.notifyDataSetChanged();

                        // A missing or empty link, or one that matches the bare site address as a
                        // whole-string regex, hides the WebView.
                        if (result.getResponse().getVideo()!=null && !result.getResponse().getVideo().isEmpty() && !result.getResponse().getVideo().matches("https://www.youtube.com")){
                            String url = result.getResponse().getVideo();
                            String id = url.replace("https://www.youtube.com/watch?v=","").replace("https://youtu.be/","");
                            webView.setVisibility(View.VISIBLE);
                            setupVideo(id);
                        }else{
                            webView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (subscription!=null)
            subscription.unsubscribe();

        // Clearing and notifying before dropping the list empties the pager first. All of this
        // runs on the main thread, so a tick queued earlier reaches the handler only after timer
        // is null and never reads items.
        if (items!=null){
            items.clear();
            if (mSliderViewPager!=null)
                mSliderViewPager.notifyDataSetChanged();

            items = null ;
        }

        if (timer!=null){
            timer.cancel();
            timer = null ;
        }

        finish();
    }

    @BindClick(R.id.skip)
    void skip(){
        if (subscription!=null)
            subscription.unsubscribe();

        if (timer!=null){
            timer.cancel();
            timer = null ;
        }

        // Unlike back, skip leaves items in place and always moves on to country selection.
        startActivity(new Intent(this, CountrySelectionActivity.class));
        finish();
    }
}
