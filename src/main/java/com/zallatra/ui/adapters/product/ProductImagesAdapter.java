/*
 * Shows image file paths as a RecyclerView list, each row with a close icon and an optional check
 * mark. Each bind decodes the file at the path into a bitmap and shows the check only on
 * selectedIndex, where -1 means no row. Taps on a row or its close icon go to the listener with
 * the path and the position. Neither tap changes selectedIndex, which only setSelectedIndex sets.
 * addImage replaces the whole list and rebinds all rows.
 */
package com.zallatra.ui.adapters.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.ui.interfaces.OnProductImageClickListener;

import io.github.sporklibrary.Spork;

import java.io.File;
import java.util.ArrayList;

public class ProductImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Starts empty for the context-only constructor. The other constructor keeps the caller's list
     * by reference, so addImage clears and refills that same list.
     */
    private ArrayList<String> mValues = new ArrayList<>();
    private final Context mContext;
    OnProductImageClickListener onProductImageClickListener;

    /**
     * Each instance of this adapter holds its own selection. Building an adapter with a list
     * starts it with no selection.
     */
    private int selectedIndex=0;


    /**
     * Leaves selectedIndex at 0, so row 0 shows the check until setSelectedIndex changes it.
     */
    public ProductImagesAdapter(Context context, OnProductImageClickListener onProductImageClickListener) {
        mContext = context;
        this.onProductImageClickListener = onProductImageClickListener;
    }


    public ProductImagesAdapter(ArrayList<String> items, Context context, OnProductImageClickListener onProductImageClickListener) {
        mValues = items;
        mContext = context;
        this.onProductImageClickListener = onProductImageClickListener;
        selectedIndex=-1;
    }

    /**
     * Only stores the index. Rows already on screen keep their old check until they are rebound,
     * for example by addImage or another notify call.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Replaces the contents rather than appending to them. The copy is taken before clear so that
     * passing the adapter's own list does not empty the source before it is added back.
     */
    public void addImage(ArrayList<String> data){
        ArrayList<String> newValues = new ArrayList<>(data);
        mValues.clear();
        mValues.addAll(newValues);
        notifyDataSetChanged();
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


        final ViewHolder viewHolder = ((ViewHolder) holder);


        if(mValues.get(position)!=null){

            File pictureFile= new File(mValues.get(position));


            // BitmapDrawable decodes the file at this path during the bind. If the file can't be
            // decoded, getBitmap returns null and the image is left empty.
            Bitmap d = new BitmapDrawable(mContext.getResources(), pictureFile.getAbsolutePath()).getBitmap();


            viewHolder.image.setImageBitmap(d);
        }

        // With selectedIndex 3, only row 3 shows the check. With -1, every row hides it.
        if(selectedIndex!=-1 && position==selectedIndex){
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

                    // An unbound holder gives position -1, which getItem maps to null, so the tap
                    // is ignored.
                    if (getItem(getAdapterPosition()) != null)
                        onProductImageClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });


            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row tap only reports the item. The check mark moves only if the listener
                    // calls setSelectedIndex and rebinds the rows.
                    if (getItem(getAdapterPosition()) != null){

                        onProductImageClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }

                }
            });

        }
    }


    /**
     * Returns null for positions outside 0 to size-1, which covers the -1 of an unbound holder.
     */
    private String getItem(int position) {
        if (position >= 0 && mValues.size() > position) {
            return mValues.get(position);
        }
        return null;
    }


}
