/*
 * Shows colours as cards that are tinted by their colour value and labelled with a name. The
 * selected card is drawn with a red background and white text. Each bind reads the colour, chooses
 * the tint from one of two fields and styles the card by the item's selected flag. A click makes
 * the clicked colour the only selected one, notifies every row so the styling updates, and then
 * reports the colour and its position to the listener.
 */
package com.zallatra.ui.adapters.product.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Color;
import com.zallatra.ui.interfaces.ColorClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Color}.
 */
public class ProductAddColorMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private List<Color> mValues;
    private ColorClickListener onColorClickListener;

    public ProductAddColorMultiAdapter(List<Color> items, Context context, ColorClickListener listener) {
        mValues = items;
        mContext = context;
        onColorClickListener = listener;
    }

    @Override
    public ProductAddColorMultiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_filter_color_multi, parent, false);
        Spork.bind(this);
        return new ProductAddColorMultiAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ProductAddColorMultiAdapter.ViewHolder holder = ((ProductAddColorMultiAdapter.ViewHolder) holder1);

        // A null or empty name clears the label, so a recycled card shows no stale text.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty())
            holder.color_name.setText(mValues.get(position).getName());
        else
            holder.color_name.setText("");

        // getColor wins when it is present, and getColor_name is used only as a fallback.
        // Whitespace is removed from either one, so "# FF0000" becomes "#FF0000". Color.parseColor
        // accepts "#RRGGBB", "#AARRGGBB" and a few colour names, and it throws
        // IllegalArgumentException for anything else.
        if (mValues.get(position).getColor() != null && !mValues.get(position).getColor().isEmpty()) {
            String colorString = mValues.get(position).getColor();
            colorString = colorString.replaceAll("\\s", ""); //remove spaces.
            holder.item.setColorFilter(android.graphics.Color.parseColor(colorString));
        } else if (mValues.get(position).getColor_name() != null && !mValues.get(position).getColor_name().isEmpty()) {
            String colorString = mValues.get(position).getColor_name();
            colorString = colorString.replaceAll("\\s", ""); //remove spaces.
            holder.item.setColorFilter(android.graphics.Color.parseColor(colorString));
        } else {
            // With no usable value, the tint is cleared so a recycled card doesn't keep the
            // previous colour.
            holder.item.clearColorFilter();
        }


        // The check icon is hidden in both branches. Only the card background and the text colour
        // show the selection: red3 with white text when selected, white with black text when not.
        if (mValues.get(position).isSelected()) {
            holder.check.setVisibility(View.GONE);
            holder.card_view.setCardBackgroundColor(mContext.getResources().getColor(R.color.red3));
            holder.color_name.setTextColor(mContext.getResources().getColor(R.color.white));

        } else {
            holder.check.setVisibility(View.GONE);
            holder.card_view.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.color_name.setTextColor(mContext.getResources().getColor(R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else return 0;
    }

    /**
     * Retrieval method for the data item
     */
    private Color getItem(int position) {

        // Gives null when the position is at or past the end of the list.
        if (mValues.size() > position)
            return mValues.get(position);
        else return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final CardView card_view;

        private final TextView color_name;
        private final ImageView check;

        private final ImageView item;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            card_view = (CardView) mView.findViewById(R.id.card_view);
            color_name = (TextView) mView.findViewById(R.id.color_name);
            check = (ImageView) mView.findViewById(R.id.check);

            item = (ImageView) mView.findViewById(R.id.item);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up at the holder's current adapter position at click
                    // time, not at the position it was bound with.
                    if (getItem(getAdapterPosition()) != null) {

                        // Exactly one item ends up selected, and each row is notified so that its
                        // card is restyled through onBindViewHolder.
                        for (int i = 0; i < getItemCount(); i++) {
                            if (i == getAdapterPosition()) {
                                getItem(i).setSelected(true);
                                mValues.get(i).setSelected(true);
                                notifyItemChanged(i);
                            } else {
                                getItem(i).setSelected(false);
                                mValues.get(i).setSelected(false);
                                notifyItemChanged(i);
                            }
                        }
                        // The listener is called after the flags change, so it sees the new
                        // selection.
                        onColorClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

        }
    }
}
