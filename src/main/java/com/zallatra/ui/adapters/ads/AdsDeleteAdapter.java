/*
 * Shows AdsDelete entries as rows with a name and a checkbox whose drawable reflects each entry's
 * selected flag. Tapping a row flips that flag on the model and redraws the list. getDeleteList
 * returns the same list object, so the caller can read which entries are selected.
 */
package com.zallatra.ui.adapters.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.AdsDelete;

import io.github.sporklibrary.Spork;

import java.util.List;

public class AdsDeleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private List<AdsDelete> mValues;

    /**
     * The list is kept by reference, not copied, so selections made here change the caller's
     * objects.
     */
    public AdsDeleteAdapter(List<AdsDelete> items, Context context) {
        mValues = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_delete, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        // The name is cleared when missing, so a recycled row does not show the previous entry's
        // title.
        if(mValues.get(position).getName()!=null&&!mValues.get(position).getName().isEmpty()){

          holder.title_tv.setText(mValues.get(position).getName());
        }else{
          holder.title_tv.setText("");
        }
        // Selection is shown by swapping the button drawable rather than through setChecked.
        if(mValues.get(position).isSelected()){
            holder.checkbox.setButtonDrawable(R.drawable.ic_checked);
        }else{
            holder.checkbox.setButtonDrawable(R.drawable.ic_unchecked);
        }
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }
    /**
     * Returns the live list, including the selected flags toggled by row clicks.
     */
    public List<AdsDelete> getDeleteList() {
        return mValues;
    }

    /**
     * Returns null for any out-of-range index, including NO_POSITION from getAdapterPosition on an
     * unbound holder.
     */
    private AdsDelete getItem(int index) {
        if (mValues != null && mValues.size() > index && index >= 0)
            return mValues.get(index);
        else
            return null;
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        //- fill the views in this class-------------------------------
        private final TextView title_tv;
        private final CheckBox checkbox;
        private final View mView;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            //- initialize the views in this class---------------------------------
            title_tv=mView.findViewById(R.id.title_tv);
            checkbox=mView.findViewById(R.id.checkbox);



            bindListener();
        }

        private void bindListener() {

            // toggle the selection of the clicked item
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getItem(getAdapterPosition())==null){
                        return;
                    }
                    // getItem and mValues.get return the same object, so both calls set the same
                    // flag and the net effect is a single toggle.
                    if(getItem(getAdapterPosition()).isSelected()){
                        getItem(getAdapterPosition()).setSelected(false);
                        mValues.get(getAdapterPosition()).setSelected(false);
                    }else{
                        getItem(getAdapterPosition()).setSelected(true);
                        mValues.get(getAdapterPosition()).setSelected(true);
                    }
                    // Rebinds all rows so the tapped row's drawable follows its new flag.
                    notifyDataSetChanged();
                }
            });
          
            
        }

    }
}
