/*
 * A shared edit-or-delete bottom sheet for the address, store and customer-offer list activities.
 * Initialization applies the stored language and window direction. It then reads a type argument
 * to choose the delete label, either a delete request or a plain delete. The edit click sends
 * menuOption 1 and the delete click sends menuOption 2 to whichever of the three hosts matches by
 * simple class name. The sheet itself deletes nothing, and the host decides what each number does.
 */
package com.zallatra.ui.fragments.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallatra.R;
import com.zallatra.tools.LocaleHelper;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.address.AddressListActivity;
import com.zallatra.ui.activities.offer.OffersCustomerListActivity;
import com.zallatra.ui.activities.store.StoreListActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

public class MenuBottomFragment extends BottomSheetDialogFragment {

    View view;
    Settings settings;
    /**
     * Stays 0 unless the arguments carry type. It is read only to choose the delete label.
     */
    int type = 0;

    @BindView(R.id.delete_text)
    TextView delete_text;
    //constructor
    public MenuBottomFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binding has to come first, because initialization writes to delete_text.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    //region Starting
    private void initialization() {
        if (!isAdded())
            return;
        settings = new Settings(getActivity());
        LocaleHelper.setLocale(getActivity(), settings.getLanguage());

        // Only the value en gives left-to-right. Every other language sets the host window to
        // right-to-left.
        if (settings.getLanguage().equals("en")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // Without arguments, the delete label keeps whatever text the layout defines. With
        // arguments but no type key, getInt returns 0, so the plain delete label is shown.
        if (getArguments() != null) {
            type  = getArguments().getInt("type");
            // type 1 only allows a delete request instead of a direct delete
            if (type ==  1){
                delete_text.setText(getResources().getString(R.string.request_to_delete));
            }else {
                delete_text.setText(getResources().getString(R.string.delete));
            }
        }
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bottom_more, container, false);

        return view;
    }


    /**
     * Sends option 1 for edit. A host outside the three listed activities gets no call, and the
     * sheet stays open.
     */
    @BindClick(R.id.edit_btn)
    private void edit_btn() {
        if (getActivity().getClass().getSimpleName().equals("AddressListActivity")) {
            ((AddressListActivity) getActivity()).menuOption(1);
        } else  if (getActivity().getClass().getSimpleName().equals("StoreListActivity")) {
            ((StoreListActivity) getActivity()).menuOption(1);

        } else if (getActivity().getClass().getSimpleName().equals("OffersCustomerListActivity")) {
            ((OffersCustomerListActivity) getActivity()).menuOption(1);

        }
    }


    /**
     * Sends option 2 for delete. The number is the same whichever label was shown, so the host
     * must choose between a request and a direct delete itself.
     */
    @BindClick(R.id.delete_btn)
    private void delete_btn() {
        if (getActivity().getClass().getSimpleName().equals("AddressListActivity")) {
            ((AddressListActivity) getActivity()).menuOption(2);

        }else if (getActivity().getClass().getSimpleName().equals("StoreListActivity")) {
            ((StoreListActivity) getActivity()).menuOption(2);

        }
        else if (getActivity().getClass().getSimpleName().equals("OffersCustomerListActivity")) {
            ((OffersCustomerListActivity) getActivity()).menuOption(2);

        }
    }
}
