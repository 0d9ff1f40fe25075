/*
 * Lets the user build a list of color, size and quantity entries for a product filter and return
 * it to the calling activity as JSON. On create it reads the existing filter and category from the
 * intent and seeds the result list from the filter's stored color-size entries. It then fetches
 * the category's colors and sizes and preselects those named in the filter. Tapping a color, then
 * a size when the category uses sizes, records the current choice in shared fields; add() turns
 * that choice plus the quantity into a row, and submit() serializes all rows into the result.
 * Pressing back returns the previous strings with update set to "false".
 */
package com.zallatra.ui.activities.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.Color;
import com.zallatra.data.model.ColorSize;
import com.zallatra.data.model.EditProduct;
import com.zallatra.data.model.Size;
import com.zallatra.data.response.ColorsSizesResp;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.product.add.ProductAddColorMultiAdapter;
import com.zallatra.ui.adapters.product.add.ProductAddSizeMultiAdapter;
import com.zallatra.ui.adapters.product.display.ProductDisplayColorSizeMultiAdapter;
import com.zallatra.ui.interfaces.ColorClickListener;
import com.zallatra.ui.interfaces.ColorSizeClickListener;
import com.zallatra.ui.interfaces.SizeClickListener;
import com.zallatra.utilities.AppActivity;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_add_filter_size_color)
public class FilterColorSizeActivity extends AppActivity {


    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.recyclerview_color)
    RecyclerView recyclerview_color;
    @BindView(R.id.recyclerview_size)
    RecyclerView recyclerview_size;
    @BindView(R.id.recyclerview_colo_size)
    RecyclerView recyclerview_colo_size;
    @BindView(R.id.quantity_et)
    EditText quantity_et;

    @BindView(R.id.sizeLay)
    View sizeLay;
    @BindView(R.id.sizeLine)
    View sizeLine;

    @BindView(R.id.quantityLay)
    View quantityLay;
    @BindView(R.id.quantityLine)
    View quantityLine;

    @BindView(R.id.resultLay)
    View resultLay;

    @BindView(R.id.submit_lay)
    View submit_lay;

    @BindView(R.id.addLay)
    MaterialRippleLayout addLay;

    @BindView(R.id.size_text_title)
    View size_text_title;
    @BindView(R.id.size_text_line)
    View size_text_line;


    /**
     * Holds the one colors/sizes request in flight; getColorsSizes cancels it before starting
     * another and onDestroy cancels it so a late callback cannot touch views of a finished
     * activity.
     */
    Subscription subscription;

    ProductAddColorMultiAdapter productColorAdapter;
    ProductAddSizeMultiAdapter productSizeAdapter;
    ProductDisplayColorSizeMultiAdapter productAddColorSizeMultiAdapter;
    Intent intent;
    Category category;
    String category_id;

    /**
     * Cleared and refilled on every response and then handed to a newly built adapter, so the
     * adapter and the selection flags share this same list.
     */
    ArrayList<Color> colorArrayList = new ArrayList<Color>();
    /**
     * Filter passed in by the caller; getSerializableExtra yields null when the extra is absent,
     * which is why every use below checks it for null first.
     */
    EditProduct filter;

    /**
     * Replaced only by submit(); until then a back press returns the empty JSON array "[]" in both
     * result strings, and color_size_name is sent back as it stands.
     */
    String color_size = "[]";
    String color_size_name = "[]";
    /**
     * Mirrors the quantity field: add() reloads it from the EditText, and the plus and minus
     * buttons step it and write it back.
     */
    String quantity = "1";
    String color_name = "";
    String size_name = "";
    /**
     * An id of 0 means nothing is chosen; add() refuses a row until color_id is non-zero and, when
     * sizes apply, size_id is non-zero.
     */
    int color_id = 0;
    int size_id = 0;
    ArrayList<Size> sizeArrayList = new ArrayList<Size>();
    ArrayList<ColorSize> colorSizeArrayList = new ArrayList<ColorSize>();
    /**
     * Decides whether a size must be picked before a row can be added; initialization() overwrites
     * it from the category.
     */
    boolean isSize = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        filter = (EditProduct) getIntent().getSerializableExtra("filter");


        // The id is taken from the category object first, and an explicit "category_id" extra, if
        // also present, replaces it below.
        if (getIntent().hasExtra("category")) {
            category = (Category) getIntent().getSerializableExtra("category");
            category_id = category.getId() + "";
        }
        if (getIntent().hasExtra("category_id")) {
            category_id = getIntent().getStringExtra("category_id");

        }

        // Sizes apply only when a category object was passed and its is_size flag is non-zero; a
        // caller that sends only "category_id" gets the color-only flow.
        if (category != null && category.getIs_size() != 0)
            isSize = true;
        else
            isSize = false;


        title.setText(getResources().getString(R.string.addColors));

        /**
         *
         Swipe refresh layout
         ***/
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // Pull-to-refresh re-runs the same request, which rebuilds both lists and adapters.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getColorsSizes();
            }
        });

        // The request is asynchronous, so setUpColorSize below builds the result list from the
        // filter before any colors or sizes have arrived.
        getColorsSizes();

        setUpColorSize();
    }


    private void getColorsSizes() {
        Tools.log("color category_id ", category_id + "");
        /***
         * showing swipe refresh layout
         */
        swipeRefreshLayout.setRefreshing(true);

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // The network call runs on a new thread and the result is observed on the main thread, so
        // the callbacks may touch views directly.
        subscription = WebService.getInstance().getRouter()
                .getColorsSizes(language, category_id, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ColorsSizesResp>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the spinner stops; the color and size lists keep
                        // whatever they last held.
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext(ColorsSizesResp response) {
                        swipeRefreshLayout.setRefreshing(false);

                        /**
                         * show the items in list
                         */

                        colorArrayList.clear();
                        // Clearing before addAll keeps a refresh from duplicating entries;
                        // ArrayList.addAll throws if the response's color or size list is null.
                        sizeArrayList.clear();


                        colorArrayList.addAll(response.getResponse().getColors());
                        sizeArrayList.addAll(response.getResponse().getSizes());

                        // Sizes are set up before colors, and each call builds a fresh adapter
                        // over the refilled list.
                        setUpSize();
                        setUpColor();

                    }

                });


    }




    private void setUpColor() {


        // Marks as selected each fetched color whose id appears in the filter; when several match,
        // the last match found leaves its id and name in color_id and color_name.
        if (filter != null && filter.getColors() != null &&  filter.getColors().size() > 0) {
            for (int j = 0; j < filter.getColors().size(); j++) {

                for (int i = 0; i <colorArrayList.size(); i++) {

                    // Filter entries may carry quotes, so "\"7\"" is stripped to "7" and then
                    // matches the color whose id is 7.
                    if (filter.getColors().get(j).replace("\"","").equals(String.valueOf(colorArrayList.get(i).getId()))) {

                        colorArrayList.get(i).setSelected(true);

                        color_id = colorArrayList.get(i).getId();
                        color_name = colorArrayList.get(i).getColor();


                    }

                }

            }
        }






        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerview_color.setLayoutManager(mLayoutManager);

        productColorAdapter = new ProductAddColorMultiAdapter(colorArrayList, this, new ColorClickListener() {
            @Override
            public void onItemClick(Color color, int position) {

                // Copies the selection state the adapter set on the tapped item into the list
                // entry at that position, then makes it the current color.
                colorArrayList.get(position).setSelected(color.isSelected());

                color_id = color.getId();
                color_name = color.getColor();


                // With sizes, tapping a color only reveals the size section; without sizes, online
                // categories reveal quantity and the add button, while other categories add the
                // row at once using the quantity field as it stands.
                if (isSize) {
                    sizeLay.setVisibility(View.VISIBLE);
                    sizeLine.setVisibility(View.VISIBLE);

                    size_text_title.setVisibility(View.VISIBLE);
                    size_text_line.setVisibility(View.VISIBLE);

                } else {

                    if (category != null && category.getIs_online() == 1) {

                        size_text_line.setVisibility(View.GONE);
                        size_text_title.setVisibility(View.GONE);

                        quantityLay.setVisibility(View.VISIBLE);
                        quantityLine.setVisibility(View.VISIBLE);

                        addLay.setVisibility(View.VISIBLE);
                    } else {

                        size_text_line.setVisibility(View.GONE);
                        size_text_title.setVisibility(View.GONE);
                        add();
                    }

                }


            }
        });
        recyclerview_color.setAdapter(productColorAdapter);

    }

    private void setUpSize() {

        if (filter != null && filter.getSizes() != null &&  filter.getSizes().size() > 0) {
            for (int j = 0; j < filter.getSizes().size(); j++) {

                for (int i = 0; i <sizeArrayList.size(); i++) {

                    // Unlike colors, sizes are matched on getSize() rather than on the id, while
                    // the name kept for the row comes from getValue().
                    if (filter.getSizes().get(j).replace("\"","").equals(sizeArrayList.get(i).getSize())) {

                        sizeArrayList.get(i).setSelected(true);

                        size_id = sizeArrayList.get(i).getId();
                        size_name = sizeArrayList.get(i).getValue();


                    }

                }

            }
        }




        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerview_size.setLayoutManager(mLayoutManager);

        productSizeAdapter = new ProductAddSizeMultiAdapter(sizeArrayList, this, new SizeClickListener() {
            @Override
            public void onItemClick(Size size, int position) {
                sizeArrayList.get(position).setSelected(size.isSelected());

                size_id = size.getId();
                size_name = size.getValue();


                // Online categories let the user set a quantity and press add; other categories
                // add the row as soon as a size is tapped.
                if (category != null && category.getIs_online() == 1) {
                    quantityLay.setVisibility(View.VISIBLE);
                    quantityLine.setVisibility(View.VISIBLE);

                    addLay.setVisibility(View.VISIBLE);

                } else {
                    add();
                }


            }
        });
        recyclerview_size.setAdapter(productSizeAdapter);


    }


    /**
     * Rebuilds the result rows from the filter's stored entries, which may describe color and size
     * either as nested objects or as flat name and id fields.
     */
    private void setUpColorSize() {

        if (filter != null && filter.getColorsSize() != null && filter.getColorsSize().size() > 0){
            Tools.log("colors ", new Gson().toJson(filter.getColorsSize()));

            colorSizeArrayList.clear();
            for (int i = 0; i < filter.getColorsSize().size(); i++) {

                String color_name = "";
                String size_name = "";

                int color_id = 0;
                int size_id = 0;
                String quantity = "";

                // Color name comes from color_obj.color, else color_obj.color_name, else the flat
                // color_name and color_id; if none is present the row gets "" and id 0.
                if (filter.getColorsSize().get(i).getColor_obj() != null && filter.getColorsSize().get(i).getColor_obj().getColor() != null ) {
                    color_name = filter.getColorsSize().get(i).getColor_obj().getColor();
                    color_id = filter.getColorsSize().get(i).getColor_obj().getId();

                } else if (filter.getColorsSize().get(i).getColor_obj() != null && filter.getColorsSize().get(i).getColor_obj().getColor_name() != null) {
                    color_name = filter.getColorsSize().get(i).getColor_obj().getColor_name();
                    color_id = filter.getColorsSize().get(i).getColor_obj().getId();

                } else if ((filter.getColorsSize().get(i).getColor_name() != null && !filter.getColorsSize().get(i).getColor_name().isEmpty())){

                    color_name = filter.getColorsSize().get(i).getColor_name();
                    color_id = filter.getColorsSize().get(i).getColor_id();

                }

                // Size follows the same three-step fallback: size_obj.value, then
                // size_obj.size_name, then the flat size_name and size_id.
                if (filter.getColorsSize().get(i).getSize_obj() != null && filter.getColorsSize().get(i).getSize_obj().getValue() != null) {
                    size_name = filter.getColorsSize().get(i).getSize_obj().getValue();
                    size_id = filter.getColorsSize().get(i).getSize_obj().getId();

                } else if (filter.getColorsSize().get(i).getSize_obj() != null && filter.getColorsSize().get(i).getSize_obj().getSize_name() != null) {
                    size_name = filter.getColorsSize().get(i).getSize_obj().getSize_name();
                    size_id = filter.getColorsSize().get(i).getSize_obj().getId();

                }else if ((filter.getColorsSize().get(i).getSize_name() != null && !filter.getColorsSize().get(i).getSize_name().isEmpty())){

                    size_name = filter.getColorsSize().get(i).getSize_name();
                    size_id = filter.getColorsSize().get(i).getSize_id();

                }


                // Quantity is copied as stored, without parsing or defaulting.
                quantity = filter.getColorsSize().get(i).getQuantity();



                colorSizeArrayList.add(new ColorSize(color_name, color_id, size_name, size_id, quantity));
            }

            // The result list and submit button are shown only when the filter had entries; with
            // none, only submit is hidden.
            resultLay.setVisibility(View.VISIBLE);
            submit_lay.setVisibility(View.VISIBLE);

        } else {

            submit_lay.setVisibility(View.GONE);


        }


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview_colo_size.setLayoutManager(mLayoutManager);

        // The display adapter receives the category along with the shared row list, so rows added
        // or removed elsewhere show after notifyDataSetChanged.
        productAddColorSizeMultiAdapter = new ProductDisplayColorSizeMultiAdapter(colorSizeArrayList, category, this, new ColorSizeClickListener() {
            @Override
            public void onItemClick(ColorSize colorSize, int position) {

                // Tapping a row removes it; List.remove(Object) drops the first element equal to
                // the tapped one.
                colorSizeArrayList.remove(colorSize);
                productAddColorSizeMultiAdapter.notifyDataSetChanged();
                snack(getResources().getString(R.string.colorRemoved));


                // Submit stays visible only while at least one row remains.
                if (colorSizeArrayList.size() > 0) {
                    submit_lay.setVisibility(View.VISIBLE);

                } else {
                    submit_lay.setVisibility(View.GONE);


                }


            }
        });
        recyclerview_colo_size.setAdapter(productAddColorSizeMultiAdapter);

    }


    /*add btn*/

    @BindClick(R.id.add_lay)
    void add() {

        // Reached from the add button and from the tap listeners; the quantity is reread from the
        // field on every call, so an empty field blocks the row.
        quantity = quantity_et.getText().toString();

        if (color_id != 0) {
            if (isSize) {

                if (size_id != 0) {
                    if (!quantity.isEmpty()) {

                        // For categories whose is_color flag is 1 the list holds at most one row:
                        // earlier rows are cleared before the new one is added.
                        if (category != null && category.getIs_color() == 1){
                            colorSizeArrayList.clear();
                        }

                        Tools.log("color " , color_name + " - " + size_name + " - " + quantity);
                        colorSizeArrayList.add(new ColorSize(color_name, color_id, size_name, size_id, quantity));
                        productAddColorSizeMultiAdapter.notifyDataSetChanged();

                        resultLay.setVisibility(View.VISIBLE);


                        // After a successful add, the quantity field and its mirror reset to 1 for
                        // the next row.
                        quantity = "1";
                        quantity_et.setText("1");

                        snack(getResources().getString(R.string.colorAdded));
                        submit_lay.setVisibility(View.VISIBLE);

                    } else {

                        snack(getResources().getString(R.string.addQuantity));

                    }
                } else {

                    snack(getResources().getString(R.string.selectSize));

                }

            } else {

                if (!quantity.isEmpty()) {

                    // Same single-row rule as the sized branch; here size_name and size_id keep
                    // whatever values they already hold, 0 and "" unless set earlier.
                    if (category != null && category.getIs_color() == 1){
                        colorSizeArrayList.clear();
                    }

                    colorSizeArrayList.add(new ColorSize(color_name, color_id, size_name, size_id, quantity));
                    productAddColorSizeMultiAdapter.notifyDataSetChanged();

                    resultLay.setVisibility(View.VISIBLE);


                    quantity = "1";
                    quantity_et.setText("1");

                    snack(getResources().getString(R.string.colorAdded));
                    submit_lay.setVisibility(View.VISIBLE);

                } else {

                    snack(getResources().getString(R.string.addQuantity));

                }

            }

        } else {

            snack(getResources().getString(R.string.selectColor));

        }


        // The keyboard is hidden on every path, including the rejected ones.
        hideInputType();
        hideKeyboard(this, quantity_et);

    }

    /*submit btn*/

    @BindClick(R.id.submit_lay)
    void submit() {

        // Submitting with no rows only shows a hint and keeps the screen open.
        if (colorSizeArrayList.size() > 0) {
            // The whole row list becomes one JSON array string, which is what the caller receives
            // under "color_size".
            color_size = (new Gson()).toJson(colorSizeArrayList);


            intent = new Intent();
            intent.putExtra("color_size", color_size);
            intent.putExtra("color_size_name", color_size_name);
            // "true" tells the caller to take the new rows; onBackPressed sends "false" with the
            // same keys.
            intent.putExtra("update", "true");
            setResult(RESULT_OK, intent);
            finish();

        } else {
            snack(getResources().getString(R.string.selectColor));
        }

    }

    /*qty btn*/

    @BindClick(R.id.plus_btn)
    void plus_btn() {

        // Steps the stored quantity, not the field text, so after add() it goes "1" to "2"; a
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        if (!quantity.isEmpty()) {
            quantity = (Integer.parseInt(quantity) + 1) + "";
        }
        quantity_et.setText("" + quantity);

    }

    @BindClick(R.id.minus_btn)
    void minus_btn() {

        if (!quantity.isEmpty()) {
            // The quantity never drops below 1; at 1 the press does nothing and the field is left
            // as it is.
            if (Integer.parseInt(quantity) > 1) {
                quantity = (Integer.parseInt(quantity) - 1) + "";
                quantity_et.setText("" + quantity);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        switch (id) {
            // The toolbar's up arrow goes through onBackPressed, so it also returns the no-update
            // result.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels the pending request so its callbacks do not run against destroyed views.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK, so the caller must read the "update" extra to know
        // whether the rows changed.
        intent = new Intent();

        intent.putExtra("color_size", color_size);
        intent.putExtra("color_size_name", color_size_name);
        intent.putExtra("update", "false");
        setResult(RESULT_OK, intent);
        finish();
    }


}
