/*
 * Shows a multi-select list of one property's options in a popup with a transparent background,
 * with a search box, and writes the chosen option ids back into that property. The Builder
 * collects the activity, the property and the button callbacks. build inflates the layout, hands
 * the property's options to a filtering adapter, wires the search box and buttons, shows the
 * dialog and returns a PropertyListDialog that copies the builder's fields. Each option tap
 * changes the builder's Properties object in place, so a caller holding that same instance sees
 * the selection without any return value.
 */
package com.zallatra.utilities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Properties;
import com.zallatra.ui.adapters.product.filter.ProductFilterPropertyChildDialogAdapter;
import com.zallatra.ui.interfaces.OnPropertyClickListener;

import java.util.ArrayList;

/**
 * Holds the values the builder had when build ran; all display and event handling happens inside
 * Builder.build.
 */
public class PropertyListDialog {
    private String title;
    private Dialog dialog;
    private Properties property;
    private ArrayList<Properties> propertiesArrayList=new ArrayList<Properties>();
    private Activity activity;
    private OnClickListener positiveButtonListener;
    private OnClickListener negativeButtonListener;

    public PropertyListDialog(Builder builder) {
        this.title = builder.title;
        this.dialog = builder.dialog;
        this.property = builder.property;
        this.propertiesArrayList = builder.propertiesArrayList;
        this.activity = builder.activity;
        this.positiveButtonListener = builder.positiveButtonListener;
        this.negativeButtonListener = builder.negativeButtonListener;
    }

    /**
     * Each setter returns this so calls can be chained, and build both shows the dialog and
     * creates the result.
     */
    public static class Builder {

        private String title;
        private Dialog dialog;
        private Properties property;
        private ArrayList<Properties> propertiesArrayList=new ArrayList<Properties>();
        private Activity activity;
        private OnClickListener positiveButtonListener;
        private OnClickListener negativeButtonListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public ArrayList<Properties> getProperties() {
            return propertiesArrayList;
        }
        public Builder setProperties(ArrayList<Properties> propertiesArrayList) {
            this.propertiesArrayList = propertiesArrayList;
            return this;
        }

        /**
         * The option click handler reads the property through this getter, so it works on whatever
         * property the builder holds at click time.
         */
        public Properties getProperty() {
            return property;
        }

        public Builder setProperty(Properties property) {
            this.property = property;
            return this;
        }

             public Builder setPositiveButton(OnClickListener positiveButtonListener) {
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener negativeButtonListener) {
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        /**
         * Only usable after build, which creates the dialog this closes; before that the field is
         * null.
         */
        public Builder dismiss() {
            this.dialog.dismiss();
            return this;
        }

        /**
         * setProperty must be called first, because the adapter and the title both read from the
         * property. Each call opens a new dialog and points the dialog field at it, so two calls
         * leave two dialogs open and dismiss reaches only the second.
         */
        public PropertyListDialog build() {
            // Assigning to the field as well as the local lets the builder's dismiss close this
            // same dialog later.
            final Dialog dialog = this.dialog = new Dialog(activity, R.style.PopTheme);
            // The no-title feature has to be requested before setContentView, otherwise the
            // framework throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back press closes the dialog without running either button listener.
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_property_list);

            final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            final SearchView search = (SearchView) dialog.findViewById(R.id.searchView);

            final TextView bt_negative =  dialog.findViewById(R.id.bt_negative);
            final TextView bt_positive =  dialog.findViewById(R.id.bt_positive);

            final RecyclerView recycleView = (RecyclerView) dialog.findViewById(R.id.recycleView);
            // The list's own size does not depend on adapter content, so RecyclerView can skip
            // resizing itself when items change, for example while filtering.
            recycleView.setHasFixedSize(true);
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(mLayoutManager);
            // The adapter gets the property's options and its type id, and reports each tap
            // through onItemClick with the tapped option and its index.
            final ProductFilterPropertyChildDialogAdapter productPropertyChildDialogAdapter = new ProductFilterPropertyChildDialogAdapter(
                    property.getOptions(), activity,property.getType_id(), new OnPropertyClickListener() {
                @Override
                public void onItemClick(Properties property, final int position) {

                    // Copies the tapped option's selected flag onto the option at that index in
                    // the builder's property, then sets the parent property's own flag to 0.
                    getProperty().getOptions().get(position).setSelected(property.isSelected());
                   getProperty().setSelected(0);
                    if (getProperty().getOptions() != null) {
                        ArrayList<Integer> ids = new ArrayList<>();
                        ArrayList<String> values = new ArrayList<>();
                        // The id list is rebuilt from scratch on every tap by scanning all
                        // options, so deselecting needs no separate handling; only a flag equal to
                        // 1 counts as selected.
                        for (int i = 0; i < getProperty().getOptions().size(); i++) {

                            if (getProperty().getOptions().get(i).isSelected() == 1) {
                                ids.add(getProperty().getOptions().get(i).getId());
                                values.add(getProperty().getOptions().get(i).getName());
                            }
                        }
                        // Stores the list's toString form: with options of ids 3 and 7 selected
                        // the value becomes "[3, 7]", and with none selected it becomes "[]".
                        getProperty().setValue(ids.toString());
                    }

                }

                @Override
                public void onItemListClick(Properties property, int position, int optionPosition,String value) {
                }
            });

            recycleView.setAdapter(productPropertyChildDialogAdapter);


            // The header shows the property's name.
            tv_title.setText(property.getName());

            // Links the SearchView to the searchable configuration the search manager reports for
            // this activity's component.
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            search.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            // Without a width cap the field can stretch across its parent, and turning off
            // iconified mode keeps the text box expanded from the start.
            search.setMaxWidth(Integer.MAX_VALUE);
            search.setIconifiedByDefault(false);       search.setQueryHint(activity.getResources().getString(R.string.search2));

            // listening to search query text change
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // filter recycler view when query submitted
                    productPropertyChildDialogAdapter.getFilter().filter(query);
                    // Returning false lets SearchView carry on with its default submit handling
                    // after the filter has run.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String query) {
                    // filter recycler view when text is changed
                    productPropertyChildDialogAdapter.getFilter().filter(query);
                    // Because the filter runs on every keystroke, a submit only applies the same
                    // query again.
                    return false;
                }
            });

            // Replacing the close button's handler stops SearchView from clearing itself, so this
            // handler resets the adapter filter to the empty query, which restores the full list,
            // and empties the text without submitting it.
            ImageView closeButton = (ImageView) search.findViewById(R.id.search_close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Clear query
                    productPropertyChildDialogAdapter.getFilter().filter("");
                    search.setQueryHint(activity.getResources().getString(R.string.search2));
                    search.setQuery("", false);

                }
            });

            // With a listener set, the caller's callback runs first and the dialog closes
            // afterwards; without one, the button only closes the dialog. The negative button
            // below works the same way.
            if (positiveButtonListener != null) {
                bt_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveButtonListener.onClick();
                       dialog.dismiss();
                    }
                });
            } else {
                bt_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            if (negativeButtonListener != null) {
                bt_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonListener.onClick();
                        dialog.dismiss();
                    }
                });
            } else {
                bt_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // The dialog is shown only when an activity is present. Any exception from show is
            // printed rather than thrown, so build still returns an instance.
            try {
                if (activity != null) {
                   dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned object copies the builder's fields, including the dialog that is now on
            // screen.
            return new PropertyListDialog(this);
        }
    }
}
