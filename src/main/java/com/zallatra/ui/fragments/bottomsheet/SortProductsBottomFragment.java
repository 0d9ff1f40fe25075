/*
 * Bottom sheet that lets the user pick a product sort option and passes the choice to the hosting
 * activity. After the layout is inflated, onViewCreated binds the click handlers and then applies
 * the saved language and its layout direction to the host window. Each of the four buttons passes
 * a fixed number from 1 to 4 to menuOption, but only when the host is ProductsListActivity.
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
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;

public class SortProductsBottomFragment extends BottomSheetDialogFragment {


    Settings settings;

    View view;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to run after the view exists, because the @BindClick handlers attach to
        // views inside the inflated layout.
        Spork.bind(this); // call always
        initialization();
    }

    private void initialization() {

        // Stops the setup if the fragment is already detached, since getActivity would then have
        // no window to adjust.
        if (!isAdded()) {
            return;
        }

        settings = new Settings(getActivity());
        LocaleHelper.setLocale(getActivity(), settings.getLanguage());


        // Only the exact code "en" gives left-to-right. Every other stored language flips the
        // whole activity window to right-to-left.
        if (settings.getLanguage().equals("en")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }


    }






    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bottom_sort_products, container, false);

        return view;
    }

    @BindClick(R.id.mostView_btn)
    private void mostView_btn(){
        // The class-name test keeps the cast from failing when the sheet is shown over another
        // activity. In that case the tap does nothing.
        if (getActivity().getClass().getSimpleName().equals("ProductsListActivity")) {
            ((ProductsListActivity) getActivity()).menuOption(1);
        }
    }
    @BindClick(R.id.newest_btn)
    private void newest_btn(){
        if (getActivity().getClass().getSimpleName().equals("ProductsListActivity")) {
            ((ProductsListActivity) getActivity()).menuOption(2);
        }

    }
    @BindClick(R.id.lowToHigh_btn)
    private void lowToHigh_btn(){
        if (getActivity().getClass().getSimpleName().equals("ProductsListActivity")) {
            ((ProductsListActivity) getActivity()).menuOption(3);
        }
    }
    @BindClick(R.id.highTolow_btn)
    private void highTolow_btn(){
        if (getActivity().getClass().getSimpleName().equals("ProductsListActivity")) {
            ((ProductsListActivity) getActivity()).menuOption(4);
        }
    }

}
