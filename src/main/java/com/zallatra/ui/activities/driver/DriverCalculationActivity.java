/*
 * Shows the driver's earnings summary. On creation it binds the views with Spork, sets up the
 * toolbar, then requests the calculation figures from the web service for the logged-in customer,
 * language and country. The response fills the paid, unpaid, profit and total amounts and their
 * transaction counts, and puts the country's currency code on every currency label. Only after all
 * of that is the summary layout made visible. The pending request is held in subscription so
 * onDestroy can cancel it, and both back and home lead to an exit confirmation dialog.
 */
package com.zallatra.ui.activities.driver;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.response.CalculationResponse;
import com.zallatra.tools.Tools;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_driver_calculation)
public class DriverCalculationActivity extends AppActivity {

    /**
     * Set by getCalculation and kept so onDestroy can unsubscribe if the request is still pending
     * when the activity is destroyed.
     */
    Subscription subscription;
    /**
     * Made visible only at the end of onNext, after every field has been filled.
     */
    @BindView(R.id.totalSalesLay)
    View totalSalesLay;

    @BindView(R.id.balancePaid)
    TextView balancePaid;
    @BindView(R.id.totalPaid)
    TextView totalPaid;
    @BindView(R.id.balanceProfitPaid)
    TextView balanceProfitPaid;
    @BindView(R.id.totalProfitPaid)
    TextView totalProfitPaid;

    @BindView(R.id.balanceUnPaid)
    TextView balanceUnPaid;
    @BindView(R.id.totalUnPaid)
    TextView totalUnPaid;
    @BindView(R.id.balanceProfitUnPaid)
    TextView balanceProfitUnPaid;
    @BindView(R.id.totalProfitUnPaid)
    TextView totalProfitUnPaid;
    @BindView(R.id.balanceTotal)
    TextView balanceTotal;
    @BindView(R.id.currencyTotal)
    TextView currencyTotal;
    @BindView(R.id.currencyPaid)
    TextView currencyPaid;
    @BindView(R.id.currencyProfitPaid)
    TextView currencyProfitPaid;
    @BindView(R.id.currencyUnPaid)
    TextView currencyUnPaid;
    @BindView(R.id.currencyProfitUnPaid)
    TextView currencyProfitUnPaid;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization, because it fills the @BindView fields that
        // initialization and the request callback use; without it those fields would be null.
        Spork.bind(this);

        initialization();
    }

    private void initialization() {
        // Removes the window's background drawable, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.calculation));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hides the up arrow. The home branch in onOptionsItemSelected still sends home to the
            // exit dialog if it is ever triggered.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getResources().getString(R.string.calculation));
        }

        getCalculation();
    }


    private void getCalculation() {
        // Without a stored country there is no country id to send, so no request is made and the
        // summary layout is never shown.
        if (settings.getCountry() == null) {
            return;
        }
        // The request is made on a new thread and its results are delivered on the main thread, so
        // onNext can update views directly.
        subscription = WebService.getInstance().getRouter().driverCalculation(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), language, settings.getCountry().getId()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CalculationResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged. The fields keep their layout text and the
                        // summary stays hidden.
                        Tools.log("image ", "error");
                    }

                    @Override
                    public void onNext(CalculationResponse response) {

                        Tools.log("json ", new Gson().toJson(response));
                        balancePaid.setText(response.getResponse().getTotal_paid());
                        // Builds a count label from the number, a space and the localized
                        // transaction word. For example, a count of 5 gives "5" + " " + that
                        // string.
                        totalPaid.setText(response.getResponse().getTotal_paid_transaction() + " " + getResources().getString(R.string.transaction));

                        balanceProfitPaid.setText(response.getResponse().getTotal_profit_paid());
                        // The profit-paid row shows the same paid transaction count as the paid
                        // row.
                        totalProfitPaid.setText(response.getResponse().getTotal_paid_transaction() + " " + getResources().getString(R.string.transaction));

                        balanceUnPaid.setText(response.getResponse().getTotal_unpaid());
                        totalUnPaid.setText(response.getResponse().getTotal_unpaid_transaction() + " " + getResources().getString(R.string.transaction));

                        balanceProfitUnPaid.setText(response.getResponse().getTotal_profit_unpaid());

                        totalProfitUnPaid.setText(response.getResponse().getTotal_unpaid_transaction() + " " + getResources().getString(R.string.transaction));

                        balanceTotal.setText(response.getResponse().getTotal());

                        // The country is checked again here because settings are read when the
                        // response arrives, not when the request started. With no currency code,
                        // the currency labels keep their layout text.
                        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
                            currencyPaid.setText(settings.getCountry().getCurrency_code());
                            currencyUnPaid.setText(settings.getCountry().getCurrency_code());
                            currencyProfitPaid.setText(settings.getCountry().getCurrency_code());
                            currencyProfitUnPaid.setText(settings.getCountry().getCurrency_code());
                            currencyTotal.setText(settings.getCountry().getCurrency_code());
                        }

                        // Revealed last, so the layout never shows partly filled values.
                        totalSalesLay.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops onNext from running against views after the activity is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through the same exit confirmation as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not navigate. It shows a confirmation dialog, and only the positive button
        // finishes the activity. The cancel button has no listener.
        new AlertDialog.Builder(this)
                .setType(3)
                .setTitle(getResources().getString(R.string.existApp))
                .setMessage(getResources().getString(R.string.ExistAsk))
                .setImage(R.drawable.ic_signout)
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.exit), new OnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                })
                .build();
    }
}
