/*
 * Edits one property of an existing filter and returns the whole property list as JSON.
 * initialization wraps the filter's properties in a new Category and reads the index from the
 * "position" string extra. setUpProperties then shows that property's options. For most property
 * types a tap stores the choice and finishes at once. For type 5 the screen waits for the next
 * button. Back returns the last serialized JSON with update "false".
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
import com.zallatra.data.model.Properties;
import com.zallatra.ui.adapters.product.add.ProductAddPropertyAdapter;
import com.zallatra.ui.interfaces.OnPropertyClickListener;
import com.zallatra.utilities.AppActivity;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

@BindLayout(R.layout.activity_product_update_property)
public class UpdatePropertyActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar ;

    @BindView(R.id.title)
    TextView title ;



    Intent intent;

    @BindView(R.id.recyclerview_properties)
    RecyclerView recyclerview_properties;

    ProductAddPropertyAdapter propertiesAdapter;

    @BindView(R.id.specification_name)
    TextView specification_name ;


    /**
     * Only a holder for the filter's property list, created in initialization; it stays null when
     * the filter has no properties.
     */
    Category category;

    EditProduct filter;

    @BindView(R.id.next_lay)
    MaterialRippleLayout next_lay;

    /**
     * Stays "[]" until an option is tapped or next is pressed, so backing out without a tap
     * returns "[]".
     */
    String properties = "[]";

    int prop_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        initialization();
    }

    private void initialization() {

        getWindow().setBackgroundDrawable(null);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }


        filter=(EditProduct) getIntent().getSerializableExtra("filter");

        title.setText(getResources().getString(R.string.updateProperties));

        // Without properties or without a "position" extra, no list is built and the screen stays
        // empty.
        if (filter != null && filter.getProperties() != null && filter.getProperties().size()>0) {
            category = new Category();
            category.setProperties(filter.getProperties());

            if(getIntent().getStringExtra("position") != null){
                prop_position = Integer.parseInt(getIntent().getStringExtra("position"));

                setUpProperties();
            }
        }

    }

    private void setUpProperties() {
        if (category.getProperties() != null && category.getProperties().size() > 0) {
          // An index past the end of the list shows nothing.
          if(prop_position < category.getProperties().size()){
              if(category.getProperties().get(prop_position).getName() != null && !category.getProperties().get(prop_position).getName().isEmpty()){
                  specification_name.setText(category.getProperties().get(prop_position).getName());
              }

              // Type 5 shows the next button for a manual finish; other types finish on the first
              // tap.
              if(category.getProperties().get(prop_position).getType_id() == 5){
                  next_lay.setVisibility(View.VISIBLE);
              } else {
                  next_lay.setVisibility(View.GONE);
              }

              LinearLayoutManager layoutManager = new LinearLayoutManager(UpdatePropertyActivity.this, LinearLayoutManager.VERTICAL, false);
              recyclerview_properties.setLayoutManager(layoutManager);
              propertiesAdapter = new ProductAddPropertyAdapter(category.getProperties().get(prop_position).getOptions(), UpdatePropertyActivity.this,
                      category.getProperties().get(prop_position).getType_id(), new OnPropertyClickListener() {
                  @Override
                  public void onItemClick(Properties item, int position) {
                      category.getProperties().get(prop_position).getOptions().get(position).setSelected(item.isSelected());

                      // The option id is stored as a string in the property's value, replacing any
                      // earlier choice.
                      category.getProperties().get(prop_position).setValue(item.getId() + "");

                      if (category.getProperties() != null) {
                          Gson gsonn = new Gson();
                          // The whole list is serialized, not just the edited property, so the
                          // caller gets every property with this change applied.
                          properties = gsonn.toJson(category.getProperties());
                      }

                      // Non-type-5 properties return at once with update "true".
                      if (category.getProperties().get(prop_position).getType_id() != 5) {
                          intent = new Intent();
                          intent.putExtra("properties", properties);
                          intent.putExtra("update", "true");
                          setResult(Activity.RESULT_OK, intent);
                          finish();
                      }

                  }

                  @Override
                  public void onItemListClick(Properties item, int subPosition, int position, String color) {

                  }
              });
              recyclerview_properties.setAdapter(propertiesAdapter);
          }
        }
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


    /**
     * Finishes a type 5 edit: it reserializes the full list and returns it with update "true".
     */
    @BindClick(R.id.next_lay)
    void next(){

        if (category.getProperties() != null){
            Gson gsonn = new Gson();
            properties = gsonn.toJson(category.getProperties());
        }

        intent = new Intent();
        intent.putExtra("properties", properties);
        intent.putExtra("update", "true");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with update "false". properties holds the last serialized list, which
        // is "[]" if no option was tapped.
        intent = new Intent();
        intent.putExtra("properties", properties);
        intent.putExtra("update", "false");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
