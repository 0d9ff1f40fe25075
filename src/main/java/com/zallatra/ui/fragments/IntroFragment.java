/*
 * Shows one tutorial page. newInstance stores a Tutorial in the fragment arguments, and onCreate
 * reads it back into mParam1. Once the view is bound, the tutorial's title and description fill
 * the two text views.
 */
package com.zallatra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallatra.R;
import com.zallatra.data.model.Tutorial;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindView;

public class IntroFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.text)
    TextView text;

    private Tutorial mParam1;

    public IntroFragment() {
    }

    public static IntroFragment newInstance(Tutorial param1, int postion) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable under ARG_PARAM1 so the tutorial comes back in onCreate,
        // including after the system recreates the fragment.
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.item_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because initialization writes to the text and description views
        // that Spork fills in.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        text.setText(mParam1.getTitle());
        description.setText(mParam1.getDesc());
    }
}
