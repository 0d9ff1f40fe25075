/*
 * Shows Keyword objects as single-line rows in the popular-search item layout, with the keyword
 * text as the title. A tap looks the row up by adapter position through the bounds-checked
 * getItem. It then passes the Keyword and that position to the OnKeywordClickListener given to the
 * constructor.
 */
package com.zallatra.ui.adapters.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Keyword;
import com.zallatra.ui.interfaces.OnKeywordClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class SearchKeywordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; a null list yields zero rows rather than an error in getItemCount.
     */
    private List<Keyword> mValues;
    private final Context mContext;
    private OnKeywordClickListener onKeywordClickListener;
    public SearchKeywordsAdapter(List<Keyword> items, Context context, OnKeywordClickListener onKeywordClickListener) {
        mValues = items;
        mContext = context;
        this.onKeywordClickListener=onKeywordClickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_popular, parent, false);
        // Runs each time a holder is created.
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // A null or empty keyword clears the title text.
        if (mValues.get(position).getKeyword()!=null && !mValues.get(position).getKeyword().isEmpty()) {
            viewHolder.title_tv.setText(mValues.get(position).getKeyword());

        } else {
            viewHolder.title_tv.setText("");
        }

    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }

    }

    /**
     * Returns null for any position outside the list, such as -1 when a tapped holder has already
     * been unbound, so the click is ignored.
     */
    private Keyword getItem(int position) {

        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView title_tv;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            title_tv = (TextView) view.findViewById(R.id.title_tv);

            bindListener();
        }

        private void bindListener(){
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getItem(getAdapterPosition()) != null) {
                        // The position passed is read when the click happens, not when the row was
                        // bound.
                        onKeywordClickListener.onItemClick(getItem(getAdapterPosition()),getAdapterPosition());
                    }
                }
            });
        }
    }

}
