/*
 * A filter sheet for the driver's paid and unpaid order lists. It has three buttons, for all, cash
 * and online orders, which send menuOption 1, 2 and 3 to the host. The host is whichever of
 * DriverUnPaidOrdersListActivity or DriverPaidOrdersListActivity matches by simple class name. The
 * sheet reads no arguments, and its only setup is applying the stored language and the window
 * direction.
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
import com.zallatra.ui.activities.driver.order.DriverPaidOrdersListActivity;
import com.zallatra.ui.activities.driver.order.DriverUnPaidOrdersListActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;

public class OrdersBottomFragment extends BottomSheetDialogFragment {
    View view;
    Settings settings;

    //constructor
    public OrdersBottomFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * No view fields are declared, so Spork.bind only wires the three click handlers.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    //region Starting
    private void initialization() {
        // Returns early when the fragment is detached, because getActivity below would have no
        // host to use.
        if (!isAdded())
            return;

        settings = new Settings(getActivity());
        LocaleHelper.setLocale(getActivity(), settings.getLanguage());

        // Only en gives left-to-right. Any other stored value sets the host window to
        // right-to-left.
        if (settings.getLanguage().equals("en")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    //endregion
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bottom_orders_paid, container, false);
        return view;
    }

    /**
     * Sends 1 for all orders. Both hosts receive the same numbers for the same buttons, so each
     * host's menuOption must keep this mapping.
     */
    @BindClick(R.id.allOrders_btn)
    private void allOrders_btn() {
        if (getActivity().getClass().getSimpleName().equals("DriverUnPaidOrdersListActivity")) {
            ((DriverUnPaidOrdersListActivity) getActivity()).menuOption(1);
        } else if (getActivity().getClass().getSimpleName().equals("DriverPaidOrdersListActivity")) {
            ((DriverPaidOrdersListActivity) getActivity()).menuOption(1);
        }
    }

    /**
     * Sends 2 for cash orders. Any other host gets no call.
     */
    @BindClick(R.id.cashOrders_btn)
    private void cashOrders_btn() {
        if (getActivity().getClass().getSimpleName().equals("DriverUnPaidOrdersListActivity")) {
            ((DriverUnPaidOrdersListActivity) getActivity()).menuOption(2);
        } else if (getActivity().getClass().getSimpleName().equals("DriverPaidOrdersListActivity")) {
            ((DriverPaidOrdersListActivity) getActivity()).menuOption(2);
        }
    }

    /**
     * Sends 3 for online orders. Any other host gets no call.
     */
    @BindClick(R.id.onlineOrders_btn)
    private void onlineOrders_btn() {
        if (getActivity().getClass().getSimpleName().equals("DriverUnPaidOrdersListActivity")) {
            ((DriverUnPaidOrdersListActivity) getActivity()).menuOption(3);
        } else if (getActivity().getClass().getSimpleName().equals("DriverPaidOrdersListActivity")) {
            ((DriverPaidOrdersListActivity) getActivity()).menuOption(3);
        }
    }

}
