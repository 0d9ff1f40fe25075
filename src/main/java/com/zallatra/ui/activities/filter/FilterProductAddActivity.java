/*
 * Walks the user through a category's properties one at a time, shows each one's options in a
 * list, and hands the selections back to the calling screen as a result. The field prop_position
 * is the cursor into category.getProperties(). setUpProperties draws the property at that index,
 * and next() and previous() move the cursor and redraw. After the last property, the flow either
 * opens FilterColorSizeActivity with request code 3 or calls apply(). apply() serializes the
 * properties to JSON and finishes with update "true". Back and close finish with update "false".
 */
package com.zallatra.ui.activities.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zallatra.R;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.EditProduct;
import com.zallatra.data.model.ProductFilter;
import com.zallatra.data.model.Properties;
import com.zallatra.ui.adapters.product.add.ProductAddPropertyAdapter;
import com.zallatra.ui.interfaces.OnPropertyClickListener;
import com.zallatra.utilities.AppActivity;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscription;

@BindLayout(R.layout.activity_product_add_filter)
public class FilterProductAddActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar ;

    @BindView(R.id.title)
    TextView title ;


    @BindView(R.id.propertiesLay)
    View propertiesLay;

    Intent intent;

    Subscription subscription;

    /**
     * The category whose property list is stepped through; selections are written onto its
     * property objects and the whole object is returned in the result.
     */
    Category category, categoryProperty;

    ProductFilter productFilter;

    @BindView(R.id.recyclerview_properties)
    RecyclerView recyclerview_properties;

    ProductAddPropertyAdapter propertiesAdapter;

    @BindView(R.id.specification_name)
    TextView specification_name ;

    @BindView(R.id.login_progress)
    View mProgressView;

    /**
     * The three JSON strings returned to the caller stay "[]" until apply serializes the
     * properties or the color/size screen returns its values.
     */
    String properties = "[]";

    String color_size = "[]";

    String color_size_name = "[]";

    @BindView(R.id.next_lay)
    MaterialRippleLayout next_lay;

    @BindView(R.id.previous_lay)
    MaterialRippleLayout previous_lay;

    /**
     * Index of the property on screen; it is moved by next() and previous() and read by the
     * adapter listener when an option is tapped.
     */
    int prop_position = 0;

    /**
     * After initialization this holds "true" or "false", never the raw extra.
     */
    String is_online = "false";

    Category categoryBase,subCategory,model;


    EditProduct filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        initialization();
    }

    private void initialization() {

        getWindow().setBackgroundDrawable(null);

        title.setText(getResources().getString(R.string.properties));

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setTitle(getResources().getString(R.string.properties));
        }

        category = (Category) getIntent().getSerializableExtra("category");
        categoryBase = (Category) getIntent().getSerializableExtra("categoryBase");
        filter = (EditProduct) getIntent().getSerializableExtra("filter");
        subCategory =(Category) getIntent().getSerializableExtra("subcategory");
        model=(Category) getIntent().getSerializableExtra("model");
        is_online = getIntent().getStringExtra("is_online");

        // An "is_online" extra of "1" becomes "true"; any other value, or a missing extra, becomes
        // "false".
        if(is_online!=null && is_online.equals("1")){
            is_online = "true";
        } else {
            is_online = "false";
        }

        setUpProperties();
    }

    private void setUpProperties() {
        // With no properties the stepping is skipped: the section is hidden and the flow goes
        // straight to the color/size screen or to apply.
        if (category.getProperties() != null && category.getProperties().size() > 0){
            recyclerview_properties.setVisibility(View.VISIBLE);

            // Type 5 properties wait for the next button; for every other type, tapping an option
            // advances through the listener below.
            if(category.getProperties().get(prop_position).getType_id() == 5){
                next_lay.setVisibility(View.VISIBLE);
            } else {
                next_lay.setVisibility(View.GONE);
            }

            if(category.getProperties().get(prop_position).getName() != null && !category.getProperties().get(prop_position).getName().isEmpty()){
                specification_name.setText(category.getProperties().get(prop_position).getName());
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(FilterProductAddActivity.this, LinearLayoutManager.VERTICAL, false);
            recyclerview_properties.setLayoutManager(layoutManager);
            // A new adapter is built for the current property's options each time the cursor
            // moves.
            propertiesAdapter = new ProductAddPropertyAdapter(category.getProperties().get(prop_position).getOptions(),FilterProductAddActivity.this,category.getProperties().get(prop_position).getType_id(),new OnPropertyClickListener() {
                @Override
                public void onItemClick(Properties item, int position) {

                    // The tapped option's id is stored as a string in the property's value, which
                    // next() checks for mandatory properties and apply serializes.
                    category.getProperties().get(prop_position).getOptions().get(position).setSelected(item.isSelected());

                    category.getProperties().get(prop_position).setValue(item.getId() + "");

                    // Tapping an option on a non-type-5 property moves straight on, so a single
                    // tap both selects and advances.
                    if (category.getProperties().get(prop_position).getType_id() != 5) {
                        next();
                    }
                }

                @Override
                public void onItemListClick(Properties item, int subPosition, int position, String color) {

                }
            });
            recyclerview_properties.setAdapter(propertiesAdapter);
        } else {
            propertiesLay.setVisibility(View.GONE);

            if (category != null && (category.getIs_color()!=0 || category.getIs_size()!=0)) {


                Intent intent = new Intent(FilterProductAddActivity.this, FilterColorSizeActivity.class);
                intent.putExtra("category", category);
                // Request code 3 is the one onActivityResult waits for.
                startActivityForResult(intent, 3);

            } else {


                apply();


            }
        }
    }

    @BindClick(R.id.previous_lay)
    void previous(){
        // At index 0 the cursor does not move; the back control is only hidden.
        if (prop_position > 0) {
            prop_position--;
            if(category.getProperties().get(prop_position).getType_id() == 5){
                next_lay.setVisibility(View.VISIBLE);
            } else {
                next_lay.setVisibility(View.GONE);
            }

            if(prop_position == 0){
                previous_lay.setVisibility(View.GONE);
            }
            setUpProperties();
        } else {
            previous_lay.setVisibility(View.GONE);
        }
    }

    @BindClick(R.id.next_lay)
    void next(){
        // With three properties, indices 0 and 1 take this branch and advance; index 2 falls
        // through to the final checks below.
        if (prop_position < category.getProperties().size()-1) {

            // A property with mandatory 1 and a null or empty value blocks advancing and shows a
            // snackbar instead.
            if(category.getProperties().get(prop_position).getMandatory() == 1 &&
                    (category.getProperties().get(prop_position).getValue() == null || category.getProperties().get(prop_position).getValue().isEmpty())){
                snack(getResources().getString(R.string.selectOption));
            } else {
                prop_position++;
                if(category.getProperties().get(prop_position).getType_id() == 5){
                    next_lay.setVisibility(View.VISIBLE);
                } else {
                    next_lay.setVisibility(View.GONE);
                }
                previous_lay.setVisibility(View.VISIBLE);
                setUpProperties();
            }
        } else if (category.getProperties().get(prop_position).getMandatory() == 1 &&
                (category.getProperties().get(prop_position).getValue() == null || category.getProperties().get(prop_position).getValue().isEmpty())) {
            snack(getResources().getString(R.string.selectOption));
        } else {
            // The last property passed its check, so the property section closes and the flow
            // moves on to colors and sizes, or finishes.
            next_lay.setVisibility(View.GONE);
            propertiesLay.setVisibility(View.GONE);

            if (category != null && (category.getIs_color()!=0 || category.getIs_size()!=0)) {


                Intent intent = new Intent(FilterProductAddActivity.this, FilterColorSizeActivity.class);
                intent.putExtra("category", category);
                startActivityForResult(intent, 3);

            } else {


                apply();


            }
        }
    }


    /**
     * Builds the result: the properties JSON plus the color/size strings, which stay "[]" if the
     * color/size screen was never used. It is marked update "true" so the caller knows the
     * selection was applied.
     */
    void apply() {
        Gson gsonn = new Gson();

        if (category.getProperties() != null) {
            for(int y =0; y<category.getProperties().size();y++){
                // Blank values are set to "" because Gson leaves out null fields by default, so
                // each property still carries a value key in the JSON.
                if(category.getProperties().get(y).getValue() == null || category.getProperties().get(y).getValue().isEmpty()){
                    category.getProperties().get(y).setValue("");
                }
            }

            properties = gsonn.toJson(category.getProperties());
        } else {
            properties = "[]";
        }



        intent = new Intent();
        // The category id is sent as a string under "categories", alongside the full category
        // object.
        intent.putExtra("categories", "" + category.getId());
        intent.putExtra("categoryBase", categoryBase);
        intent.putExtra("subcategory", subCategory);
        intent.putExtra("model", model);
        intent.putExtra("category", category);
        intent.putExtra("properties",properties);
        intent.putExtra("color_size", color_size);
        intent.putExtra("color_size_name", color_size_name);
        intent.putExtra("update", "true");
        intent.putExtra("is_online", is_online);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @BindClick(R.id.close_bt_item)
    void close(){

        // Returns the same extras as onBackPressed, with update "false". properties is whatever
        // was last serialized, and "[]" if apply has not run.
        intent = new Intent();
        intent.putExtra("categories", "" + category.getId());
        intent.putExtra("categoryBase", categoryBase);
        intent.putExtra("subcategory", subCategory);
        intent.putExtra("model", model);
        intent.putExtra("category", category);
        intent.putExtra("properties",properties);
        intent.putExtra("color_size", color_size);
        intent.putExtra("color_size_name", color_size_name);
        intent.putExtra("productFilter", productFilter );
        intent.putExtra("update", "false");
        intent.putExtra("is_online", is_online);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }






    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the color/size screen are handled; any other request code is ignored.
        if (requestCode == 3 && Activity.RESULT_OK == resultCode) {

            // The color/size screen applied its choice, so its two JSON strings are kept and the
            // result is finished through apply.
            if(data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")){
                color_size = data.getStringExtra("color_size");
                color_size_name = data.getStringExtra("color_size_name");
                apply();

            } else {
                // The user left the color/size screen without applying. If there are properties,
                // the section is shown again at the same prop_position; otherwise the result is
                // finished with the default color/size strings.
                if (category != null && category.getProperties() != null && category.getProperties().size()>0) {
                    propertiesLay.setVisibility(View.VISIBLE);
                } else {
                    apply();
                }
            }

        }
    }


    @Override
    public void onBackPressed() {
        // Still returns RESULT_OK; the caller has to read "update" to tell a cancel from an apply.
        intent = new Intent();
        intent.putExtra("categories", "" + category.getId());
        intent.putExtra("categoryBase", categoryBase);
        intent.putExtra("subcategory", subCategory);
        intent.putExtra("model", model);
        intent.putExtra("category", category);
        intent.putExtra("properties",properties);
        intent.putExtra("color_size", color_size);
        intent.putExtra("color_size_name", color_size_name);
        intent.putExtra("productFilter", productFilter );
        intent.putExtra("update", "false");
        intent.putExtra("is_online", is_online);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


}
