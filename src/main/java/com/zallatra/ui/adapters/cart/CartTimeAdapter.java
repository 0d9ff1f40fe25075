/*
 * Shows delivery time slots as tappable chips and keeps only the tapped one selected. Each bind
 * writes a Times entry's from and to times into the chip and colors it by the entry's selected
 * flag. A tap sets that flag on the tapped entry, clears it on all others, requests a redraw of
 * every row and then reports the entry and its position to the listener. The selection lives in
 * the Times objects themselves, so the caller's list is changed in place.
 */
package com.zallatra.ui.adapters.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Times;
import com.zallatra.ui.interfaces.OnCartTimeClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class CartTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, not a copy; taps write selected flags straight into its entries.
     */
    private List<Times> mValues;

    OnCartTimeClickListener onCartTimeClickListener;
    private final Context mContext;

    public CartTimeAdapter(List<Times> items,Context mContext,OnCartTimeClickListener onCartTimeClickListener) {

        mValues = items;
        this.mContext = mContext;
        this.onCartTimeClickListener = onCartTimeClickListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cart_time, parent, false);
        Spork.bind(this);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ViewHolder viewHolder = (ViewHolder) holder;


       // Both times present give "from : to", for example "09:00" and "12:00" give "09:00 :
       // 12:00". From alone gives just from. With no from time, the text is cleared.
       if (mValues.get(position).getFrom_time() != null && !mValues.get(position).getFrom_time().isEmpty()){
           viewHolder.time.setText(mValues.get(position).getFrom_time() );
           if (mValues.get(position).getTo_time() != null && !mValues.get(position).getTo_time().isEmpty()) {
               viewHolder.time.setText(mValues.get(position).getFrom_time() + " : " +mValues.get(position).getTo_time());
           }
       } else {
           viewHolder.time.setText("");
       }


        // Selected slots get a red rounded background with white text, others a gray one with red3
        // text. The redraws requested on a tap apply these colors.
        if (mValues.get(position).isSelected()){
            viewHolder.time.setBackgroundResource(R.drawable.round_red);
            viewHolder.time.setTextColor( mContext.getResources().getColor(R.color.white));
        }else {
            viewHolder.time.setBackgroundResource(R.drawable.round_gray);
            viewHolder.time.setTextColor( mContext.getResources().getColor(R.color.red3));
        }




    }

    @Override
    public int getItemCount() {
        // A null list counts as zero slots.
        return mValues!=null ? mValues.size() :0;
    }


    /**
     * Out-of-range positions return null, including RecyclerView.NO_POSITION (-1), which
     * getAdapterPosition gives while the holder is not bound to a position.
     */
    private Times getItem(int adapterPosition) {
        return mValues!=null && mValues.size()> adapterPosition && adapterPosition>=0 ? mValues.get(adapterPosition) :null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView time ;

        public ViewHolder(final View view) {
            super(view);

            mView = view;
            time = view.findViewById(R.id.time);

            // Single selection: mark the tapped slot and clear all others
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a holder with no valid position, or after the list was cleared, is
                    // ignored.
                    if ( getItem(getAdapterPosition() )!=null){
                        // With three slots and a tap on index 1, indices 0 and 2 are cleared and 1
                        // is set, and all three rows are asked to redraw.
                        for (int i = 0; i < getItemCount(); i++) {
                            if(i == getAdapterPosition() ){
                                getItem(i).setSelected(true);
                                mValues.get(i).setSelected(true);
                                notifyItemChanged(i);

                            }else{
                                getItem(i).setSelected(false);
                                mValues.get(i).setSelected(false);
                                notifyItemChanged(i);

                            }

                        }
                        // Called after all flags are updated, so the listener sees the tapped
                        // entry already marked selected.
                        onCartTimeClickListener.onItemClick(getItem(getAdapterPosition()),getAdapterPosition());
                    }
                }
            });

        }

    }
}
