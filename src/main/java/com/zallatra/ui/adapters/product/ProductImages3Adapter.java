/*
 * Shows a list of FileData images in a RecyclerView, each row with a close icon and a check mark
 * that appears on one selected row. onBindViewHolder loads each row's file through Picasso and
 * shows the check only where the position equals selected, which starts at 0. A tap on a row moves
 * selected to that row and rebinds every row so that only one check remains, then reports the item
 * to the listener. A tap on the close icon reports the item for deletion without changing the
 * selection. Both clicks look the item up through getItem, so a holder with no valid adapter
 * position does nothing.
 */
package com.zallatra.ui.adapters.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.ui.interfaces.OnProductImage3ClickListener;
import com.zallatra.utilities.rx_paparazzo2.entities.FileData;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.io.File;
import java.util.ArrayList;

public class ProductImages3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Starts as an empty list, so the context-only constructor yields zero items. The other
     * constructor keeps the caller's list by reference, so changes made to it show after a notify
     * call.
     */
    private ArrayList<FileData> mValues = new ArrayList<>();
    private final Context mContext;
    OnProductImage3ClickListener onProductImageClickListener;

    /**
     * Position of the checked row. It starts at 0, so the first row is checked before any tap, and
     * nothing in this class moves it when the list changes.
     */
    int selected=0;



    public ProductImages3Adapter(Context context, OnProductImage3ClickListener  onProductImageClickListener) {
        mContext = context;
        this.onProductImageClickListener = onProductImageClickListener;
    }


    public ProductImages3Adapter(ArrayList<FileData> items, Context context, OnProductImage3ClickListener  onProductImageClickListener) {
        mValues = items;
        mContext = context;
        this.onProductImageClickListener = onProductImageClickListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_image, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        FileData item = mValues.get(position);
        final ViewHolder viewHolder = ((ViewHolder) holder);
        File file = item.getFile();

        // The image loads only when the file exists on disk. Otherwise the view is cleared.
        if (file!=null && file.exists()){
            Picasso.with(mContext).load(file).error(R.drawable.logo).into(viewHolder.image);
        } else {
            // Cancelling any pending load stops an earlier request for this recycled view from
            // filling it after it has been cleared.
            Picasso.with(mContext).cancelRequest(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        }

        if(position==selected){
            viewHolder.check.setVisibility(View.VISIBLE);
        }else {
            viewHolder.check.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        }
        return 0;

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView image;
        private final AppCompatImageView close;
        private final AppCompatImageView check;
        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            image = (AppCompatImageView) view.findViewById(R.id.image);
            close = (AppCompatImageView) view.findViewById(R.id.close);
            check = (AppCompatImageView) view.findViewById(R.id.check);




            bindListener();
        }


        private void bindListener() {

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition is -1 while the holder has no bound position, and getItem
                    // turns that into null, so the tap is dropped.
                    if (getItem(getAdapterPosition()) != null)
                        onProductImageClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });


            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getItem(getAdapterPosition()) != null){


                        // Rebinding every row lets the old checked row hide its mark and the new
                        // one show it. For example, going from 2 to 0 rebinds row 2 with GONE and
                        // row 0 with VISIBLE, along with all the other rows.
                        selected=getAdapterPosition();

                        for (int i=0;i<getItemCount();i++){
                            notifyItemChanged(i);
                        }

                        // The listener is called after the selection has already moved, so it sees
                        // the new check state.
                        onProductImageClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }

                }
            });

        }
    }


    /**
     * Returns null when position is negative or at or beyond the list size.
     */
    private FileData getItem(int position) {
        // Also maps the -1 of an unbound holder to null, which the click handlers rely on.
        if (position >= 0 && mValues.size() > position) {
            return mValues.get(position);
        }
        return null;
    }


}
