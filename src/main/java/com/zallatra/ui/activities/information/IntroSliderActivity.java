/*
 * Runs the intro slider, unless stored settings route the user elsewhere first. Initialization
 * reads the back extra. When it is false, a selected country or a set first-run flag sends the
 * user on; otherwise, or when back holds anything else, home data is fetched. onNext builds the
 * slide list and only then calls init_widgets, which attaches the image adapter and fills the
 * title and subtitle. Page selection then drives manage_widgets_on_swipe, which fades in the texts
 * of the new slide.
 */
package com.zallatra.ui.activities.information;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.astritveliu.boom.Boom;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Tutorial;
import com.zallatra.data.response.HomeResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.country.CountrySelectionActivity;
import com.zallatra.ui.activities.registration.StartUpActivity;
import com.zallatra.ui.adapters.IntroSliderImageAdapter;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.smoothviewpager.Smoolider.SmoothViewpager;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_into_slider)
public class IntroSliderActivity extends AppActivity {

    @BindView(R.id.smoolider) private SmoothViewpager viewPager;

    ArrayList<Tutorial> items = new ArrayList<>();

    @BindView(R.id.txt_title)
    TextView txt_title;

    @BindView(R.id.txt_subtitle)
    TextView txt_subtitle;

    @BindView(R.id.loading_indicator)
    View loadingView ;

    @BindView(R.id.parentLay)
    View parentLay ;

    Handler handler;
    Timer timer;
    int currentIndex ;
    Subscription subscription ;

    int currentPosition;

    /**
     * Replaced by the intent extra in Initialization. Any value other than false skips the routing
     * checks and goes straight to loading the slides.
     */
    String back = "false" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        Initialization();
    }

    private void Initialization() {
        settings = new Settings(this);

        back = getIntent().getStringExtra("back") ;

        if (back.equals("false")){
            // Checks run in order: a selected country opens the start-up screen, otherwise a set
            // first-run flag opens country selection, otherwise the slides load. Both redirects
            // finish this activity and leave first-run set.
            if (settings.isCountrySelected()){
                settings.setFirst(true);
                startActivity(new Intent(this, StartUpActivity.class));
                finish();
            }else if (settings.isFirst() && !settings.isCountrySelected()){
                settings.setFirst(true);
                startActivity(new Intent(this, CountrySelectionActivity.class));
                finish();
            }else{
                getHomeData();
            }
        }else{
            getHomeData();
        }
    }

    public void getHomeData(){
        loadingView.setVisibility(View.VISIBLE);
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
                        // On failure the layout is shown without slides, since init_widgets never
                        // runs and the pager gets no adapter.
                        parentLay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(HomeResponse result) {
                        loadingView.setVisibility(View.GONE);

                        // The first slide is built locally from string resources and the server's
                        // video link, so the list has at least one item before init_widgets reads
                        // index 0.
                        items.add(new Tutorial(getResources().getString(R.string.slider_title),getResources().getString(R.string.slider_desc),result.getResponse().getVideo()));

                        // The server's tutorials follow it, when it sends any.
                        if (result.getResponse().getTutorial()!=null && result.getResponse().getTutorial().size() >0 ){
                            items.addAll(result.getResponse().getTutorial());
                        }
                        // Widgets are built only once the list is complete, because both the
                        // adapter and the text setup read it.
                        init_widgets();
                    }
                });
    }

    private void init_widgets() {
        viewPager.setAdapter(new IntroSliderImageAdapter(items,this));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection updates the texts; the scroll callbacks are left empty.
                currentIndex = position;
                manage_widgets_on_swipe(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        new Boom(txt_title) ;
        new Boom(txt_subtitle) ;

        txt_title.setText(items.get(0).getTitle());

        // Called with 0 while currentPosition is still 0, so the first slide's title and subtitle
        // are filled just as on any swipe.
        manage_widgets_on_swipe(0);

        // The layout is revealed only after the adapter and texts are in place.
        parentLay.setVisibility(View.VISIBLE);
    }

    private void setUpTimer() {
        timer = new Timer();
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
        }, 0, 5000);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMsg) {
                super.handleMessage(inputMsg);
                if (timer!=null){
                    if (currentIndex < items.size() ) {
                        currentIndex ++;
                        viewPager.setCurrentItem(currentIndex, true);
                    } else {
                        timer = null ;
                    }
                }
            }
        };
    }

    private void manage_widgets_on_swipe(int position) {
        int[] animIds = new int[2];
        int[] animIds1 = new int[2];
        animIds[0] = R.anim.slide_in_right;
        animIds[1] = R.anim.slide_out_left;

        animIds1[0] = R.anim.slide_in_top;
        animIds1[1] = R.anim.slide_out_bottom;

        boolean mLeftToRight = position < currentPosition;
        if (mLeftToRight) {
            animIds[0] = R.anim.slide_in_left;
            animIds[1] = R.anim.slide_out_right;

            animIds1[0] = R.anim.slide_in_bottom;
            animIds1[1] = R.anim.slide_out_top;
        }

        // Each text is hidden, given a fade-in, shown again and then replaced with the new slide's
        // title or description.
        txt_title.setVisibility(View.INVISIBLE);
        txt_title.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(items.get(position).getTitle());

        txt_subtitle.setVisibility(View.INVISIBLE);
        txt_subtitle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        txt_subtitle.setVisibility(View.VISIBLE);
        txt_subtitle.setText(items.get(position).getDesc());

        // Kept so the next call can compare its new position against this one.
        currentPosition = position;
    }

    @Override
    public void onBackPressed() {
        // Unsubscribing stops a late response from calling init_widgets after the activity has
        // finished.
        if (subscription!=null)
            subscription.unsubscribe();

        finish();
    }

    @BindClick(R.id.skip)
    void skip(){
        // Only the first-run flow, where back is false, continues to country selection. Otherwise
        // finishing returns to the screen that opened this one.
        if (back.equals("false"))
            startActivity(new Intent(this, CountrySelectionActivity.class));
        finish();
    }
}
