/*
 * Shows customers as rows with a rounded photo, a full name and a red or gray bar that marks
 * selection, and reports taps to a UserClickListener. There is no filter, so mValues is the only
 * list. Selection is kept in each Customer's selected flag, and a tap makes the tapped customer
 * the only selected one. onBindViewHolder reads the flags back when rows are rebound after a tap.
 */
package com.zallatra.ui.adapters.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Customer;
import com.zallatra.ui.interfaces.UserClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    UserClickListener onUserClickListener;
    /**
     * The shown list, kept as the reference passed in; taps write their selected flags onto its
     * Customer objects.
     */
    private List<Customer> mValues;

    public ProductUsersAdapter(List<Customer> mValues, Context context, UserClickListener onUserClickListener) {
        this.mValues = mValues;
        this.mContext = context;
        this.onUserClickListener = onUserClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categories_add_product, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder finalHoler = (ViewHolder) holder;


        // Shows the name followed by a space and s_name when that is non-empty, e.g. name "X" and
        // s_name "Y" give "X Y"; a null or empty name shows blank even when s_name is set.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            finalHoler.name.setText(mValues.get(position).getName());

            if (mValues.get(position).getS_name() != null && !mValues.get(position).getS_name().isEmpty())
                finalHoler.name.setText(mValues.get(position).getName() + " " + mValues.get(position).getS_name());
        } else {
            finalHoler.name.setText("");
        }

        // Selection is drawn by swapping the background of the selected view between the red and
        // gray rounded drawables.
        if (mValues.get(position).isSelected()) {
            finalHoler.selected.setBackgroundResource(R.drawable.round_bottom_red);
        } else {
            finalHoler.selected.setBackgroundResource(R.drawable.round_bottom_gray);
        }


        // There is no id-0 case here: every customer with a non-empty image path is loaded, and
        // the rest get the placeholder image.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            finalHoler.progress.setVisibility(View.VISIBLE);
            // Try the offline cache first, then fall back to the network
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_image).into(finalHoler.image, new Callback() {
                @Override
                public void onSuccess() {
                    finalHoler.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The item is read again at this position, and getItem returns null if the
                    // list no longer reaches it, in which case no network attempt is made.
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                .placeholder(R.drawable.ic_placeholder_image).into(finalHoler.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                finalHoler.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // Both attempts failed, so the spinner is hidden and the
                                // placeholder stays in place of the photo.
                                finalHoler.progress.setVisibility(View.GONE);
                                finalHoler.image.setImageResource(R.drawable.ic_placeholder_image);
                            }
                        });


                    }
                }
            });

        } else {
            // A null or empty image path skips loading and shows the placeholder with the spinner
            // hidden.
            finalHoler.progress.setVisibility(View.GONE);
            finalHoler.image.setImageResource(R.drawable.ic_placeholder_image);
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    /**
     * Returns null for a negative position, including the -1 of a holder with no current position,
     * or for one at or past the end, instead of throwing.
     */
    private Customer getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }
        return null;
    }


    /**
     * Looks up the row's views by id and attaches the click handler once, at creation, so the
     * handler reads the row's position when tapped.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final TextView name;
        private final ProgressBar progress;
        private final RoundedImageView image;
        private final CardView card_view;
        private final TextView adsCount;
        private final View selected;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            selected = view.findViewById(R.id.selected);
            name = (TextView) view.findViewById(R.id.name);
            image = (RoundedImageView) view.findViewById(R.id.image);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            card_view = (CardView) view.findViewById(R.id.card_view);
            adsCount = (TextView) view.findViewById(R.id.adsCount);

            bindListener();
        }


        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A holder with no current position yields -1, getItem returns null, and the
                    // tap does nothing.
                    if (getItem(getAdapterPosition()) != null) {

                        // Single choice: the loop walks every row, setting the tapped one and
                        // clearing the rest, and rebinds each; e.g. with 4 rows and row 2 tapped,
                        // row 2 gets the red bar and rows 0, 1 and 3 the gray one.
                        for (int i = 0; i < getItemCount(); i++) {
                            if (i == getAdapterPosition()) {
                                getItem(i).setSelected(true);

                                mValues.get(i).setSelected(true);
                            } else {
                                getItem(i).setSelected(false);

                                mValues.get(i).setSelected(false);
                            }

                            notifyItemChanged(i);
                        }

                        // The listener is called after the flags are updated, with the tapped
                        // customer and its position.
                        onUserClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

    }
}
