/*
 * Shows a list of Color entries as selectable cards in a RecyclerView. Each swatch is tinted from
 * the entry's colour code, and selected entries get a red card with a white name. Selection state
 * lives on the Color objects themselves: a row's click handler flips the isSelected flags in the
 * shared list, asks RecyclerView to rebind the rows it touched, then reports the clicked entry to
 * the ColorClickListener. The entry at position 0 behaves differently from the rest: its swatch is
 * hidden, and choosing it deselects every other entry, while choosing any other entry toggles that
 * entry and deselects position 0.
 */
package com.zallatra.ui.adapters.product.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Color;
import com.zallatra.ui.interfaces.ColorClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductFilterColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The caller supplies this list, and the adapter changes its elements' selection flags in
     * place, so the caller sees those changes; getItemCount treats a null list as empty.
     */
    private List<Color> mValues;
    /**
     * Called after each click on a row that still maps to a valid position, once the selection
     * flags have been updated.
     */
    private ColorClickListener onColorClickListener;

    public ProductFilterColorAdapter(
            List<Color> items, Context context,
            ColorClickListener onColorClickListener) {


        mValues = items;
        mContext = context;
        this.onColorClickListener = onColorClickListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_filter_color, parent, false);
        Spork.bind(this);


        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder itemHolder = (ViewHolder) holder;
        // Position 0 has its swatch hidden and every other row shows it; the else branch matters
        // because a recycled holder may last have shown position 0.
        if (position == 0) {
            itemHolder.color_plate.setVisibility(View.GONE);
        } else {
            itemHolder.color_plate.setVisibility(View.VISIBLE);
        }


        // Colour codes are cleaned before parsing: whitespace is removed and each '*' becomes '#',
        // so " *FF 0000" becomes "#FF0000". Color.parseColor throws IllegalArgumentException for a
        // string it cannot parse. A null or empty code skips the tint call.
        if (mValues.get(position).getColor() != null && !mValues.get(position).getColor().isEmpty() ) {
            String colorCode = mValues.get(position).getColor().replaceAll("\\s", "").replaceAll("\\*", "#");
            itemHolder.item.setColorFilter(android.graphics.Color.parseColor(colorCode));

        }


        // The name view is hidden when there is no name and shown again otherwise, because holders
        // are reused across positions.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            itemHolder.color_name.setText(mValues.get(position).getName());
            itemHolder.color_name.setVisibility(View.VISIBLE);
        } else {
            itemHolder.color_name.setVisibility(View.GONE);
        }


        // Selected rows get a red card with white text and others a white card with black text;
        // both branches set every styled property, so nothing carries over from a recycled holder.
        if (mValues.get(position).isSelected()) {
            itemHolder.check.setVisibility(View.GONE);
            itemHolder.card_view.setCardBackgroundColor(mContext.getResources().getColor(R.color.red3));
            itemHolder.color_name.setTextColor(mContext.getResources().getColor(R.color.white));


        } else {
            itemHolder.check.setVisibility(View.GONE);
            itemHolder.card_view.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));
            itemHolder.color_name.setTextColor(mContext.getResources().getColor(R.color.black));
        }


    }

    @Override
    public int getItemCount() {

        if (mValues != null) {
            return mValues.size();
        }
        return 0;

    }

    /**
     * Returns null for negative positions and those at or past the end instead of throwing.
     */
    private Color getItem(int position) {

        if (position >= 0 && mValues.size() > position) {
            return mValues.get(position);
        }
        return null;

    }

    /**
     * Holds one row's views and installs the click listener that drives selection. It is an inner
     * class so it can reach the adapter's list and notify methods.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final View color_plate;
        private final ImageView check;
        private final ImageView item;
        private final CardView card_view;
        private final TextView color_name;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            check = view.findViewById(R.id.check);
            item = view.findViewById(R.id.item);
            color_plate = view.findViewById(R.id.color_plate);
            card_view = view.findViewById(R.id.card_view);
            color_name = view.findViewById(R.id.color_name);
            // getAdapterPosition is read at click time, not captured at bind time, so the handler
            // acts on the row's current position. NO_POSITION (-1) makes getItem return null, and
            // the click is then ignored.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (getItem(getAdapterPosition()) != null) {

                        // The first entry clears every other selection
                        if (getAdapterPosition() == 0) {

                            // Clears every flag, including position 0's, and rebinds each row;
                            // position 0 is set again just after, and the notifyItemChanged below
                            // the branch rebinds it.
                            for (int i = 0;i<(mValues.size());i++){

                                getItem(i).setSelected(false);
                                mValues.get(i).setSelected(false);

                                notifyItemChanged(i);


                            }

                            getItem(0).setSelected(true);
                            mValues.get(0).setSelected(true);

                        } else {
                            // Toggles the clicked entry: for example, clicking a selected entry at
                            // position 3 clears it, and clicking it again sets it.
                            if (getItem(getAdapterPosition()).isSelected()) {
                                getItem(getAdapterPosition()).setSelected(false);
                                mValues.get(getAdapterPosition()).setSelected(false);
                            } else {
                                getItem(getAdapterPosition()).setSelected(true);
                                mValues.get(getAdapterPosition()).setSelected(true);
                            }

                            // Any specific pick deselects the position 0 entry, and that row is
                            // rebound so its card turns white.
                            getItem(0).setSelected(false);
                            mValues.get(0).setSelected(false);

                            notifyItemChanged(0);


                        }

                        // Rebinds the clicked row so its new card colours show.
                        notifyItemChanged(getAdapterPosition());


                        // Passes the updated Color object and its position.
                        onColorClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

}
