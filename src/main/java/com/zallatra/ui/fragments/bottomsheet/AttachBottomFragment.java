/*
 * Shows a bottom sheet with a camera button and a gallery button, and passes the choice to the
 * host activity that opened it. After the layout is inflated, Spork binds the two click handlers,
 * and the sheet applies the saved language and text direction to the host window. Each handler
 * finds its host by comparing the activity's simple class name against a fixed list. It then calls
 * that activity's menuOption with 1 for camera or 2 for gallery.
 */
package com.zallatra.ui.fragments.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallatra.R;
import com.zallatra.tools.LocaleHelper;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.customer.update.ProfileUpdateActivity;
import com.zallatra.ui.activities.driver.DriverProfileUpdateActivity;
import com.zallatra.ui.activities.driver.order.DriverOrdersDetailsActivity;
import com.zallatra.ui.activities.driver.order.DriverUnPaidOrdersDetailsActivity;
import com.zallatra.ui.activities.offer.OfferAddActivity;
import com.zallatra.ui.activities.registration.SignUpActivity;
import com.zallatra.ui.activities.store.create.StoreAddActivity;
import com.zallatra.ui.activities.store.create.StoreEditActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;

public class AttachBottomFragment extends BottomSheetDialogFragment {

    /**
     * Created in initialization and read only there, to get the stored language code.
     */
    Settings settings;
    /**
     * Holds the root view inflated in onCreateView.
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs here because onCreateView has already returned the inflated layout, so the
        // @BindClick ids can resolve to real views.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        // When the fragment is not attached, getActivity would be null, so the locale and
        // direction work is skipped.
        if (!isAdded()) return;
        settings = new Settings(getActivity());
        LocaleHelper.setLocale(getActivity(), settings.getLanguage());
        // Only the code "en" gives left-to-right; any other stored language code sets
        // right-to-left. The direction is set on the host's whole decor view, not just on this
        // sheet.
        if (settings.getLanguage().equals("en")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_bottom_attach, container, false);
        return view;
    }

    /**
     * A camera tap sends option 1. The match is on the exact simple class name, so a host missing
     * from this list, or a subclass with a different name, gets no call and the tap does nothing.
     */
    @BindClick(R.id.camera_btn)
    private void camera_btn(){
        if (getActivity().getClass().getSimpleName().equals("ProfileUpdateActivity")) {
            ((ProfileUpdateActivity) getActivity()).menuOption(1);

        } else if (getActivity().getClass().getSimpleName().equals("DriverProfileUpdateActivity")) {
            ((DriverProfileUpdateActivity) getActivity()).menuOption(1);

        } else if (getActivity().getClass().getSimpleName().equals("DriverOrdersDetailsActivity")) {
            ((DriverOrdersDetailsActivity) getActivity()).menuOption(1);

        } else if (getActivity().getClass().getSimpleName().equals("OfferAddActivity")) {
            ((OfferAddActivity) getActivity()).menuOption(1);

        } else if (getActivity().getClass().getSimpleName().equals("StoreAddActivity")) {
            ((StoreAddActivity) getActivity()).menuOption(1);

        } else  if (getActivity().getClass().getSimpleName().equals("StoreEditActivity")) {
            ((StoreEditActivity) getActivity()).menuOption(1);

        } else  if (getActivity().getClass().getSimpleName().equals("DriverUnPaidOrdersDetailsActivity")) {
            ((DriverUnPaidOrdersDetailsActivity) getActivity()).menuOption(1);

        } else  if (getActivity().getClass().getSimpleName().equals("SignUpActivity")) {
            ((SignUpActivity) getActivity()).menuOption(1);

        }
    }

    /**
     * A gallery tap mirrors camera_btn with option 2 and the same list of hosts, so both lists
     * must change together when a host is added.
     */
    @BindClick(R.id.gallery_btn)
    private void gallery_btn(){
        if (getActivity().getClass().getSimpleName().equals("ProfileUpdateActivity")) {
            ((ProfileUpdateActivity) getActivity()).menuOption(2);

        } else if (getActivity().getClass().getSimpleName().equals("DriverProfileUpdateActivity")) {
            ((DriverProfileUpdateActivity) getActivity()).menuOption(2);

        } else if (getActivity().getClass().getSimpleName().equals("DriverOrdersDetailsActivity")) {
            ((DriverOrdersDetailsActivity) getActivity()).menuOption(2);

        } else if (getActivity().getClass().getSimpleName().equals("OfferAddActivity")) {
            ((OfferAddActivity) getActivity()).menuOption(2);

        } else if (getActivity().getClass().getSimpleName().equals("StoreAddActivity")) {
            ((StoreAddActivity) getActivity()).menuOption(2);

        } else  if (getActivity().getClass().getSimpleName().equals("StoreEditActivity")) {
            ((StoreEditActivity) getActivity()).menuOption(2);

        } else  if (getActivity().getClass().getSimpleName().equals("DriverUnPaidOrdersDetailsActivity")) {
            ((DriverUnPaidOrdersDetailsActivity) getActivity()).menuOption(2);

        } else  if (getActivity().getClass().getSimpleName().equals("SignUpActivity")) {
            ((SignUpActivity) getActivity()).menuOption(2);

        }
    }

}
