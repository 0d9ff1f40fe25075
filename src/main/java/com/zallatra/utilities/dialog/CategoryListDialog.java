/*
 * Shows a searchable four-column grid of categories in a popup and records the user's choice as
 * selected flags on the Category objects in the list given to the Builder. setCategories stores
 * the caller's list itself, so once a button is pressed the selection can be read from that list
 * or from getCategories(). build() inflates dialog_property_list, hands the list to
 * ProductCategoriesAdapter, sends search text to the adapter's filter and sets up two buttons that
 * run optional listeners before dismissing. In single mode a click clears every other entry; in
 * multi mode each entry keeps its own flag.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Category;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.filter.ProductCategoriesAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;

import java.util.ArrayList;

public class CategoryListDialog {

    private String title;
    private boolean isMulti;
    private Category category;
    private Dialog dialog;

    private Activity activity;
    private OnClickListener positiveButtonListener;
    private OnClickListener negativeButtonListener;
    private ArrayList<Category> categoryArrayList = new ArrayList<>();

    /**
     * Copies the builder's fields once; the list is the same object the builder holds, so
     * selection changes made in the grid after build() are visible here too.
     */
    public CategoryListDialog(Builder builder) {
        this.title = builder.title;
        this.dialog = builder.dialog;
        this.category = builder.category;
        this.isMulti = builder.isMulti;
        this.categoryArrayList = builder.categoryArrayList;
        this.activity = builder.activity;
        this.positiveButtonListener = builder.positiveButtonListener;
        this.negativeButtonListener = builder.negativeButtonListener;

    }

    /**
     * The Builder that allows for a fluent creation of a CategoryListDialog.
     */
    public static class Builder {
        private Activity activity;
        private Dialog dialog;

        private String title;
        private boolean isMulti;
        private Category category;
        private ArrayList<Category> categoryArrayList = new ArrayList<>();

        private OnClickListener positiveButtonListener;
        private OnClickListener negativeButtonListener;

        /**
         * Basic constructor.
         *
         * @param activity the activity hosting the dialog
         */
        public Builder(Activity activity) {
            this.activity = activity;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * true lets several categories stay selected; false, the default, makes each click select
         * the clicked category and clear all others.
         */
        public Builder setMulti(boolean isMulti) {
            this.isMulti = isMulti;
            return this;
        }

        public ArrayList<Category> getCategories() {
            return this.categoryArrayList;
        }

        /**
         * Keeps the reference, not a copy; build() sets selected flags on these same Category
         * objects.
         */
        public Builder setCategories(ArrayList<Category> categoryArrayList) {
            this.categoryArrayList = categoryArrayList;
            return this;
        }


        public Category getCategory() {
            return this.category;
        }

        public Builder setCategory(Category category) {
            this.category = category;
            return this;
        }


        public Builder setPositiveButton(final OnClickListener positiveButtonListener) {
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener negativeButtonListener) {
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        /**
         * Works only after build(), which creates the dialog.
         */
        public Builder dismiss() {
            this.dialog.dismiss();
            return this;
        }


        /**
         * The dialog always uses PopTheme and is always cancelable, so back press or an outside
         * touch closes it without calling either listener.
         */
        public CategoryListDialog build() {

            dialog = new Dialog(activity, R.style.PopTheme);

            Dialog finalDialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);

            dialog.setContentView(R.layout.dialog_property_list);
            TextView tvTitle = dialog.findViewById(R.id.tv_title);
            SearchView searchView = dialog.findViewById(R.id.searchView);
            final TextView btNegative = dialog.findViewById(R.id.bt_negative);
            final TextView btPositive = dialog.findViewById(R.id.bt_positive);
            RecyclerView recyclerView = dialog.findViewById(R.id.recycleView);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
            ProductCategoriesAdapter productCategoriesAdapter = new ProductCategoriesAdapter(
                    categoryArrayList,
                    activity,
                    isMulti,
                    new CategoryClickListener() {
                        @Override
                        public void onItemClick(Category model, int position) {
                            // Single mode marks only the entry whose index equals indexOf(model).
                            // With three categories and the second one clicked, the flags become
                            // false, true, false. If the model is not found, indexOf gives -1 and
                            // every flag is cleared.
                            if (!isMulti) {
                                for (int i = 0; i < categoryArrayList.size(); i++) {
                                    categoryArrayList.get(i).setSelected(i == categoryArrayList.indexOf(model));
                                }
                            } else
                                categoryArrayList.get(categoryArrayList.indexOf(model)).setSelected(model.isSelected());

                            Tools.log("onItemClick ", model.getName());
                        }
                    });

            tvTitle.setText(title);
            recyclerView.setAdapter(productCategoriesAdapter);

            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            // Associate searchable configuration with the SearchView
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            // Removing the width cap lets the field span the dialog, and turning off
            // iconified-by-default keeps it expanded instead of collapsed to an icon.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            searchView.setIconifiedByDefault(false);

            searchView.setQueryHint(activity.getResources().getString(R.string.searchCategory));
            // Every keystroke and every submit re-filters the adapter with the current text;
            // returning false leaves the SearchView's default handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    productCategoriesAdapter.getFilter().filter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    productCategoriesAdapter.getFilter().filter(newText);
                    return false;
                }
            });

            // search_close_btn is the SearchView's own clear button. Replacing its listener means
            // this code has to clear the query, restore the hint and run the filter with an empty
            // string itself.
            ImageView icon = searchView.findViewById(R.id.search_close_btn);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productCategoriesAdapter.getFilter().filter("");
                    searchView.setQueryHint(activity.getResources().getString(R.string.searchCategory));
                    searchView.setQuery("", false);
                }
            });

            // Without a positive listener the button only dismisses. With one, the listener runs
            // first, so it can read the selected flags from the list while the dialog is still
            // open.
            if (positiveButtonListener != null) {
                btPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tools.log("onClick ", categoryArrayList.size() + "");
                        positiveButtonListener.onClick();
                        finalDialog.dismiss();
                    }
                });
            } else {
                btPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalDialog.dismiss();
                    }
                });
            }

            // Same arrangement for the negative button: the optional listener runs, then the
            // dialog closes.
            if (negativeButtonListener != null) {
                btNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        negativeButtonListener.onClick();
                        finalDialog.dismiss();
                    }
                });
            } else {
                btNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalDialog.dismiss();
                    }
                });
            }

            // An exception from show() is printed rather than thrown, so build() returns the
            // object even when the dialog is not on screen.
            try {
                if (activity != null)
                    finalDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return new CategoryListDialog(this);
        }
    }
}
