/*
 * Displays home-screen rows of RowItems, each either a banner slider or a titled horizontal list
 * of RowItemsData. onBindViewHolder chooses the layout from the row's type id. For banners it
 * builds a HomeBannerAdapter. For lists it builds a RowAdsChildAdapter whose RowChildClickListener
 * opens the screen for the tapped item. Tapping a banner row itself opens its first item's link
 * through Tools.openSocial. Binding, the child-click callbacks and the holder's click handler all
 * read the same mValues list.
 */
package com.zallatra.ui.adapters.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.model.RowItems;
import com.zallatra.data.model.RowItemsData;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.offer.OffersDetailsActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.adapters.HomeBannerAdapter;
import com.zallatra.ui.interfaces.RowChildClickListener;
import com.zallatra.ui.interfaces.RowClickListener;
import com.smarteist.autoimageslider.SliderView;

import io.github.sporklibrary.Spork;

import java.util.List;

public class RowAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    RowClickListener rowClickListener;
    /**
     * Holds the child adapter of the most recently bound list row; each bind replaces it.
     */
    RowAdsChildAdapter categoriesAdapter;
    private List<RowItems> mValues;
    /**
     * Kept as an Activity, since the category, store and offer launches below start from it
     * without FLAG_ACTIVITY_NEW_TASK.
     */
    private final Activity mContext;

    public RowAdsAdapter(List<RowItems> mValues, Activity mContext, RowClickListener rowClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.rowClickListener = rowClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_row, parent, false);
        Spork.bind(this);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        // Type 5 rows are shown as a banner slider
        if (mValues.get(position).getType_id() == 5) {
            // Every visibility is set in both branches because a holder can be recycled between
            // banner and list rows; leaving one out would show a stale slider, title or list.
            holder1.name_lay.setVisibility(View.GONE);
            holder1.recyclerview.setVisibility(View.GONE);
            holder1.bannerLay.setVisibility(View.VISIBLE);

            HomeBannerAdapter sliderAdapter = new HomeBannerAdapter(mContext, mValues.get(position).getData());
            // The slider moves to the right on its own every 3 seconds, and clearFocus drops any
            // focus the slider holds.
            holder1.sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT);

            holder1.sliderView.setSliderAdapter(sliderAdapter);
            holder1.sliderView.setScrollTimeInSec(3);
            holder1.sliderView.setAutoCycle(true);
            holder1.sliderView.startAutoCycle();
            holder1.sliderView.clearFocus();
        } else {

            holder1.name_lay.setVisibility(View.VISIBLE);
            holder1.recyclerview.setVisibility(View.VISIBLE);
            holder1.bannerLay.setVisibility(View.GONE);
            // name_lay was made visible just above, so for a null or empty name it must be hidden
            // here, after that line.
            if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {

                holder1.name.setText(mValues.get(position).getName());
            } else {
                holder1.name_lay.setVisibility(View.GONE);
            }


            // A row with null or empty data hides the list and gets no new child adapter.
            if (mValues.get(position).getData() != null && mValues.get(position).getData().size() > 0) {
                holder1.recyclerview.setVisibility(View.VISIBLE);


                // The threshold here is more than four items: 5 items lay out in a two-row
                // horizontal grid, while 1 to 4 stay in one horizontal line.
                if (mValues.get(position).getData() != null && mValues.get(position).getData().size() > 4) {
                    holder1.recyclerview.setLayoutManager(new GridLayoutManager(mContext, 2,
                            GridLayoutManager.HORIZONTAL, false));
                } else {
                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                    holder1.recyclerview.setLayoutManager(layoutManager);
                }

                // The child adapter receives the row's type id so it can choose how to label each
                // item.
                categoriesAdapter = new RowAdsChildAdapter(mValues.get(position).getData(),
                        mValues.get(position).getType_id(), mContext, new RowChildClickListener() {
                    // The type id is read from the parent row at the captured bind position on
                    // every tap; ids other than 1 to 4 match no branch, so the tap does nothing.
                    @Override
                    public void onItemClick(RowItemsData rowItemsData, int positions) {
                        // Open the screen matching the row type: 1 category, 2 product, 3 offer, 4 store
                        if (mValues.get(position).getType_id() == 1) {
                            Intent intent = new Intent(mContext, ProductsListActivity.class);
                            // There are three cases by available ancestry. With a named
                            // grandparent, the grandparent becomes baseCategory, the parent
                            // SubCategory, and the item is both category and ModelCategory. With
                            // only a named parent, the parent is baseCategory and the item is
                            // SubCategory. Otherwise the item is its own baseCategory.
                            if (rowItemsData.getParent() != null && rowItemsData.getParent().getParent() != null && rowItemsData.getParent().getParent().getName() != null) {
                                // Each new Category carries only the id and name copied from the
                                // row data.
                                Category category = new Category();
                                category.setId(rowItemsData.getId());
                                category.setName(rowItemsData.getName());
                                Category parentCategory = new Category();
                                parentCategory.setId(rowItemsData.getParent().getId());
                                parentCategory.setName(rowItemsData.getParent().getName());
                                Category grandparentCategory = new Category();
                                grandparentCategory.setId(rowItemsData.getParent().getParent().getId());

                                grandparentCategory.setName(rowItemsData.getParent().getParent().getName());

                                intent.putExtra("category", category);
                                intent.putExtra("baseCategory", grandparentCategory);
                                intent.putExtra("SubCategory", parentCategory);
                                intent.putExtra("ModelCategory", category);
                            } else if (rowItemsData.getParent() != null && rowItemsData.getParent().getName() != null) {
                                Category category = new Category();
                                category.setId(rowItemsData.getId());
                                category.setName(rowItemsData.getName());
                                Category parentCategory = new Category();
                                parentCategory.setId(rowItemsData.getParent().getId());
                                parentCategory.setName(rowItemsData.getParent().getName());

                                intent.putExtra("category", category);
                                intent.putExtra("baseCategory", parentCategory);
                                intent.putExtra("SubCategory", category);
                            } else {
                                Category category = new Category();
                                category.setId(rowItemsData.getId());
                                category.setName(rowItemsData.getName());
                                intent.putExtra("category", category);
                                intent.putExtra("baseCategory", category);
                            }
                            mContext.startActivity(intent);
                        } else if (mValues.get(position).getType_id() == 4) {
                            Intent intent = new Intent(mContext, StoreDetailsActivity.class);
                            // The id is sent as a String extra, made by concatenating it with an
                            // empty string, as in the product and offer branches.
                            intent.putExtra("store_id", rowItemsData.getId() + "");
                            mContext.startActivity(intent);

                        } else if (mValues.get(position).getType_id() == 2) {

                            // A minimal Ads built from the tapped item's id and name is passed to
                            // Tools.getProductsListRow along with the whole row's data; that
                            // result and its size go into the ProductsSwipe.
                            Ads ads = new Ads(rowItemsData.getId(), rowItemsData.getName());
                            Intent intent = new Intent(mContext, ProductViewActivity.class);
                            intent.putExtra("products", new ProductsSwipe(rowItemsData.getId(), 0,
                                    Tools.getProductsListRow(mValues.get(position).getData(), ads).size(),
                                    Tools.getProductsListRow(mValues.get(position).getData(), ads)));
                            intent.putExtra("position", positions);
                            intent.putExtra("product_id", rowItemsData.getId() + "");
                            // Only this product path adds FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else if (mValues.get(position).getType_id() == 3) {
                            Intent intent = new Intent(mContext, OffersDetailsActivity.class);
                            intent.putExtra("offer_id", rowItemsData.getId() + "");
                            mContext.startActivity(intent);

                        }

                    }
                });
                holder1.recyclerview.setAdapter(categoriesAdapter);

            } else {
                holder1.recyclerview.setVisibility(View.GONE);

            }

        }
    }

    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    /**
     * Bounds-checked lookup that returns null for a null list, an index past the end or
     * NO_POSITION (-1), so the click handler below skips unbound holders.
     */
    private RowItems getItem(int position) {
        if (mValues == null || mValues.size() <= position || position < 0) {
            return null;
        } else {
            return mValues.get(position);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final RecyclerView recyclerview;
        private final View name_lay;
        SliderView sliderView;
        private final PercentRelativeLayout bannerLay;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            name_lay = view.findViewById(R.id.name_lay);
            bannerLay = view.findViewById(R.id.bannerLay);
            recyclerview = view.findViewById(R.id.recyclerview);
            sliderView = view.findViewById(R.id.sliderView);

            bindListener();
        }

        private void bindListener() {

            // Only the whole row view has a listener, and it acts only for type 5 rows whose first
            // item has a non-empty link; taps on other rows do nothing here.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Banner rows open the link of their first item
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getType_id() == 5 && getItem(getAdapterPosition()).getData() != null && getItem(getAdapterPosition()).getData().size() > 0 && getItem(getAdapterPosition()).getData().get(0).getLink() != null && !getItem(getAdapterPosition()).getData().get(0).getLink().isEmpty()) {
                        Tools.openSocial(mContext, getItem(getAdapterPosition()).getData().get(0).getLink());

                    }

                }
            });
        }
    }

}
