/*
 * Backs an expandable list in which each group row shows a country's name, phone code and flag,
 * and each child row shows the name of one of that country's cities. Groups and children are read
 * straight from the supplied list by position, so the list must hold the same entries between a
 * count query and the view calls that follow it. Flags load through Picasso from the shared image
 * base plus the country's image path. The cache is tried first, then the network, and if both fail
 * the generic flag drawable is shown.
 */
package com.zallatra.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Country;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CountryExpandable extends BaseExpandableListAdapter {

    private final AppActivity appCompatActivity;
    /**
     * Held by reference, not copied. getGroupCount treats a null list as having no groups, but the
     * other methods index it directly.
     */
    private ArrayList<Country> countries;

    public CountryExpandable(AppActivity appCompatActivity, ArrayList<Country> countries) {
        this.appCompatActivity = appCompatActivity;
        this.countries = countries;
    }


    @Override
    public int getGroupCount() {
        if (countries != null)
            return countries.size();
        else return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A child position indexes the cities list of the country at the same group position, and
        // getChild and getChildView use the same pair of indexes.
        return countries.get(groupPosition).getCities().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return countries.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return countries.get(groupPosition).getCities().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0. Because hasStableIds returns false, these ids are
        // not declared stable.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) appCompatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call, so no text or image from an earlier row is carried
        // over.
        convertView = inflater.inflate(R.layout.item_country, parent, false);
        TextView code = convertView.findViewById(R.id.country_code);
        TextView name = convertView.findViewById(R.id.country_name);
        ImageView image = convertView.findViewById(R.id.country_flag);
        name.setText(countries.get(groupPosition).getName());
        // A missing or empty phone code shows a fixed default code instead. Otherwise a plus sign
        // is put before the stored code, so "44" becomes "+44".
        if (countries.get(groupPosition).getPhone_code() != null && !countries.get(groupPosition).getPhone_code().isEmpty())
            code.setText("+" + countries.get(groupPosition).getPhone_code());
        else code.setText("+962");
        // Without an image path no request is made, and the flag view keeps whatever image its
        // layout defines.
        if(countries.get(groupPosition) != null && countries.get(groupPosition).getImage() != null && !countries.get(groupPosition).getImage().isEmpty()){
            // The first request reads only Picasso's cache (NetworkPolicy.OFFLINE) and shows the
            // logo while waiting. A cache miss ends in onError below.
            Picasso.with(appCompatActivity)
                    .load(Constants.APP_BASE_IMAGE + countries.get(groupPosition).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // On a cache miss the same path is fetched again with the default
                            // network policy. If that also fails, the generic flag drawable
                            // replaces the logo placeholder.
                            if(countries.get(groupPosition) != null && countries.get(groupPosition).getImage() != null && !countries.get(groupPosition).getImage().isEmpty()) {
                                Picasso.with(appCompatActivity)
                                        .load(Constants.APP_BASE_IMAGE + countries.get(groupPosition).getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                image.setImageResource(R.drawable.ic_flag_default);
                                            }
                                        });
                            }
                        }
                    });
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) appCompatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.item_city, parent, false);
        TextView name = convertView.findViewById(R.id.city_name);
        name.setText(countries.get(groupPosition).getCities().get(childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
