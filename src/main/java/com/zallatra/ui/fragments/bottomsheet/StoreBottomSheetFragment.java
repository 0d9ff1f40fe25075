/*
 * Bottom sheet that lists stores so one can be picked for the product being added. onViewCreated
 * binds views and sets the language and layout direction. It then reads a serialized store list
 * from the "stores" argument into storeArrayList and builds the RecyclerView adapter from it.
 * Tapping a row records the chosen store and its index, highlights it and reports both to
 * ProductAddActivity through apply right away. The apply button reports the same pair again. The
 * dialog opens fully expanded rather than partly collapsed.
 */
package com.zallatra.ui.fragments.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.StoresListResp;
import com.zallatra.tools.LocaleHelper;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.product.add.ProductAddActivity;
import com.zallatra.ui.adapters.store.StoreSelectAdapter;
import com.zallatra.ui.interfaces.OnStoresClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

public class StoreBottomSheetFragment extends BottomSheetDialogFragment {


    /**
     * The store last tapped in the list. It stays null until a row is chosen, so pressing apply
     * first sends null with position 0.
     */
    Stores stores;

    ArrayList<Stores> storeArrayList = new ArrayList<>();

    Settings settings;

    /**
     * Index of the tapped row in storeArrayList, kept equal to the adapter's selected index.
     */
    int position = 0;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    StoreSelectAdapter storeSelectAdapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_select_store, container, false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this); // call always

        if (!isAdded()) {
            return;
        }

        settings = new Settings(getActivity());
        LocaleHelper.setLocale(getActivity(), settings.getLanguage());


        // Any language other than "en" makes the host window right-to-left.
        if (settings.getLanguage().equals("en")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

    // Without arguments the list stays empty and setUp never runs, so the RecyclerView gets no
    // adapter.
    if (getArguments() != null) {
        StoresListResp storesListResp = (StoresListResp) getArguments().getSerializable("stores");
        // Clearing first keeps a repeated onViewCreated from appending the same stores twice.
        storeArrayList.clear();
        if (storesListResp.getStores() !=null) {
        storeArrayList.addAll(storesListResp.getStores());
        setUp();
        }

    }





    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet view only exists once the dialog is shown, so the expand step waits for the
        // show listener. design_bottom_sheet is the Material container that holds the content.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
                behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @BindClick(R.id.apply)
    private void apply() {

        // Only a ProductAddActivity host receives the choice; any other host ignores it.
        if (getActivity().getClass().getSimpleName().equals("ProductAddActivity")) {
            ((ProductAddActivity) getActivity()).menuOption(stores,position);
        }
    }


    private void setUp() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLayoutManager);


        storeSelectAdapter = new StoreSelectAdapter(storeArrayList, getActivity(), new OnStoresClickListener() {
            @Override
            public void onItemClick(Stores mstores, int pos) {
                stores = mstores;
                position = pos;
                // setSelectedIndex marks the tapped row, and notifyDataSetChanged redraws every
                // row so the new selection appears.
                storeSelectAdapter.setSelectedIndex(position);
                storeSelectAdapter.notifyDataSetChanged();
                // The choice is sent as soon as a row is tapped, without waiting for the apply
                // button.
                apply();
            }
        });
        recyclerview.setAdapter(storeSelectAdapter);

    }


}
