/*
 * Lists terms entries in a RecyclerView. Each row is a title and a description rendered from HTML
 * through TextTransformer.fromHtml. A null list is shown as empty, and rows read the list directly
 * by position.
 */
package com.zallatra.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Terms;
import com.zallatra.tools.TextTransformer;

import io.github.sporklibrary.Spork;

import java.util.List;

public class TermsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Terms> mValues;
    private final Context mContext;

    public TermsAdapter(List<Terms> items, Context context) {
        this.mValues = items;
        this.mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final TextView title_tv;
        private final TextView subTitle_tv;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            title_tv = view.findViewById(R.id.title_tv);
            subTitle_tv = view.findViewById(R.id.subTitle_tv);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_terms, parent, false);
        Spork.bind(this);
        return new TermsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder always builds this adapter's ViewHolder.
        final ViewHolder viewHolder = (ViewHolder) holder;

        // If the title is null or empty, both TextViews are cleared, so a description appears only
        // together with a title.
        if (mValues.get(position).getTitle() != null && !mValues.get(position).getTitle().isEmpty()) {
            viewHolder.title_tv.setText(TextTransformer.fromHtml(mValues.get(position).getTitle()));
            // The description is rendered only in this branch, and it is passed as stored, with no
            // null or empty check of its own.
            viewHolder.subTitle_tv.setText(TextTransformer.fromHtml(mValues.get(position).getDescription()));
        } else {
            viewHolder.title_tv.setText("");
            viewHolder.subTitle_tv.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing.
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    private Terms getItem(int position) {
        // A position at or beyond the list size gives null instead of an exception.
        if (mValues.size() > position) {
            return mValues.get(position);
        }
        return null;
    }
}
