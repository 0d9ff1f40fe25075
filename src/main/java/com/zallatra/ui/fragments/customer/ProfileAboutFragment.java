/*
 * Profile tab screen that offers share, contact and about actions. The layout is mirrored for
 * Arabic. Each action is a click handler bound by Spork after the view is created. Both share
 * buttons call the same shareApp helper, while contact and about each open their own activity.
 */
package com.zallatra.ui.fragments.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallatra.R;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.chat.ChatDetailsAdminActivity;
import com.zallatra.ui.activities.information.AboutUsActivity;
import com.zallatra.ui.fragments.FragmentApp;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;

public class ProfileAboutFragment extends FragmentApp {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_aboutapp, container, false);
        // language comes from FragmentApp. For "ar" the root view is flipped horizontally with a
        // 180 degree Y rotation rather than by setting the layout direction.
        if (language.equals("ar"))
            view.setRotationY(180);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this); // call always
        initialization();
    }

    @BindClick(R.id.share)
    private void ShareProfile() {
        // Same action as ShareApp below, so both buttons behave the same.
        Tools.shareApp(getActivity());
    }


    @BindClick(R.id.share_app)
    private void ShareApp() {
        Tools.shareApp(getActivity());
    }



    @BindClick(R.id.contact)
    private void ContactUs() {
        // Opens ChatDetailsAdminActivity with no extras, on top of the current activity.
        startActivity(new Intent(getActivity() , ChatDetailsAdminActivity.class));
    }


    @BindClick(R.id.about_us)
    private void AboutUs() {
        startActivity(new Intent(getActivity() , AboutUsActivity.class));
    }



    private void initialization() {



    }


}
