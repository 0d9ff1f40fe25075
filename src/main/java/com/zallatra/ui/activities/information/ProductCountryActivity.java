/*
 * Shows the country chosen in settings next to the country on the customer's profile, each with
 * its name and flag, plus a message built around the customer's country name. Everything is filled
 * once in initialization. Each value is null-checked along its whole path, so a missing country,
 * name or image just leaves that view as the layout defines it. Flags load with Picasso from the
 * base image address joined to the stored image path.
 */
package com.zallatra.ui.activities.information;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

@BindLayout(R.layout.activity_product_error)
public class ProductCountryActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.text)
    TextView text;

    @BindView(R.id.selected_country_flag)
    ImageView selected_country_flag;

    @BindView(R.id.customer_country_flag)
    ImageView customer_country_flag;

    @BindView(R.id.customer_country_name)
    TextView customer_country_name;

    @BindView(R.id.selected_country_name)
    TextView selected_country_name;

    @BindView(R.id.title)
    TextView title ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        initialization() ;
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.addProduct));

        // setSupportActionBar comes first so that the lookup below returns this toolbar.
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getResources().getString(R.string.addProduct));
        }

        if (settings.getCountry()!=null && settings.getCountry().getName()!=null)
            selected_country_name.setText(settings.getCountry().getName());

        if (settings.getCountry()!=null && settings.getCountry().getImage()!=null)
            Picasso.with(this).load(Constants.APP_BASE_IMAGE+settings.getCountry().getImage()).into(selected_country_flag);

        if (settings.getCustomerInfo(this)!=null && settings.getCustomerInfo(this).getCountry()!=null && settings.getCustomerInfo(this).getCountry().getName()!=null){
            customer_country_name.setText(settings.getCustomerInfo(this).getCountry().getName());
            // Built as the first string, the name in brackets, then the second string: a customer
            // country named Oman gives first (Oman) second.
            text.setText(getResources().getString(R.string.you_can_add_product_in_ur_country1)+" ("+settings.getCustomerInfo(this).getCountry().getName()+") "+getResources().getString(R.string.you_can_add_product_in_ur_country2));
        }

        if (settings.getCustomerInfo(this)!=null && settings.getCustomerInfo(this).getCountry()!=null && settings.getCustomerInfo(this).getCountry().getImage()!=null){
            Picasso.with(this).load(Constants.APP_BASE_IMAGE+settings.getCustomerInfo(this).getCountry().getImage()).into(customer_country_flag);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and takes the same path as the back
        // key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and up both just finish this screen.
        finish();
    }
}
