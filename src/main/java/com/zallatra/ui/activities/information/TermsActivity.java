/*
 * Shows the terms and conditions as a vertical list loaded from the web service, which the user
 * can reload by pulling down. After Spork binds the layout and views, setup configures the
 * toolbar, attaches an adapter over the shared terms list and starts the first request. Each
 * response is appended to that same list and the adapter is notified. A refresh empties the list
 * before requesting again, and the last request's subscription is cancelled when the activity is
 * destroyed.
 */
package com.zallatra.ui.activities.information;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Terms;
import com.zallatra.data.response.TermsResponse;
import com.zallatra.tools.Settings;
import com.zallatra.ui.adapters.TermsAdapter;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_terms)
public class TermsActivity extends AppActivity {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Shared with the adapter by reference, so filling or clearing it here is what the list shows
     * once notifyDataSetChanged runs.
     */
    ArrayList<Terms> terms = new ArrayList<>();
    TermsAdapter termsAdapter;
    Subscription subscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization, because it sets the layout from BindLayout and fills the
        // BindView fields that initialization reads.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.terms_and_conditions));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.terms_and_conditions));
        }

        // The adapter is created before the request starts, so the response handler always has one
        // to notify.
        setUpTerms();
        getTerms();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first keeps the reload from appending the same terms a second time.
                terms.clear();
                termsAdapter.notifyDataSetChanged();
                getTerms();
            }
        });
    }

    private void getTerms() {
        swipeRefreshLayout.setRefreshing(true);
        settings = new Settings(this);
        // The request runs on a new thread and its callbacks run on the main thread, where views
        // and the adapter may be touched. Only the latest subscription is kept, and that is the
        // one onDestroy cancels.
        subscription = WebService.getInstance()
                .getRouter()
                .getTerms(language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TermsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // String.valueOf turns a null message into the text "null" instead of
                        // failing.
                        Toast.makeText(TermsActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TermsResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        terms.addAll(response.getResponse());
                        termsAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void setUpTerms() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        termsAdapter = new TermsAdapter(terms, this);
        recyclerview.setAdapter(termsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops callbacks from reaching the views of a destroyed activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
