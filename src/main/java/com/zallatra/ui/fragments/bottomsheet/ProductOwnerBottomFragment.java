/*
 * An owner's action sheet for one product. Its six buttons are edit, repost, out of stock, report,
 * delete, and pin or unpin, and they send menuOption 1 to 6 to the host activity. Seven activities
 * can host the sheet, and each click finds its host by comparing the simple class name, so any
 * other host gets no call. Initialization applies the stored language and window direction. It
 * then reads the product argument to choose between the pin and unpin labels. The sheet changes
 * nothing itself, and the host acts on the number it receives.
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
import com.zallatra.data.model.Ads;
import com.zallatra.tools.LocaleHelper;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.customer.ProfileActivity;
import com.zallatra.ui.activities.customer.ProfileMyAdvertisingActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.activities.store.StoreProductsActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

public class ProductOwnerBottomFragment extends BottomSheetDialogFragment {

    View view;
    Settings settings;
    /**
     * Deserialized from the product argument. Only its pin flag is read here.
     */
    Ads product;
    @BindView(R.id.pin_text)
    TextView pin_text;
    //constructor
    public ProductOwnerBottomFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binding must come before initialization, because initialization writes to pin_text.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    //region Starting
    private void initialization() {
        // Returns early when the fragment is not attached, since getActivity and getResources
        // below need a host.
        if (!isAdded())
            return;
        settings = new Settings(getActivity());
        LocaleHelper.setLocale(getActivity(), settings.getLanguage());

        // Only en gives left-to-right. Every other stored language sets the host window to
        // right-to-left.
        if (settings.getLanguage().equals("en")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // With no arguments, product stays null and the pin label keeps its layout text.
        if (getArguments() != null) {
            // getSerializable returns null for a missing key, and the next line reads from
            // product. A caller that passes arguments must therefore include product.
            product = (Ads) getArguments().getSerializable("product");

            // An is_pinned value of 1 shows the unpin label. Any other value, such as 0, shows the
            // pin label.
            pin_text.setText(product.getIs_pinned()==1? getResources().getString(R.string.unpin_product):getResources().getString(R.string.pin_product));

        }
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_bottom_product_owner, container, false);
        return view;
    }

    /**
     * Sends option 1 for edit to all seven hosts. ProductViewActivity is the only host for which
     * the sheet dismisses itself before the call.
     */
    @BindClick(R.id.editPost_btn)
    private void editPost_btn() {
        if (getActivity().getClass().getSimpleName().equals("ProfileActivity")) {
            ((ProfileActivity) getActivity()).menuOption(1);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileMyAdvertisingActivity")) {
            ((ProfileMyAdvertisingActivity) getActivity()).menuOption(1);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileViewAsOwnerActivity")) {
            ((ProfileViewAsOwnerActivity) getActivity()).menuOption(1);
        }else if (getActivity().getClass().getSimpleName().equals("ProductDetailsActivity")) {
            ((ProductDetailsActivity) getActivity()).menuOption(1);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreDetailsActivity")) {
            ((StoreDetailsActivity) getActivity()).menuOption(1);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreProductsActivity")) {
            ((StoreProductsActivity) getActivity()).menuOption(1);

        }
        else if (getActivity().getClass().getSimpleName().equals("ProductViewActivity")) {
            // Closes the sheet before handing off, for this host only. The other hosts receive the
            // call while the sheet is still shown and must close it themselves if needed.
            dismiss();
            ((ProductViewActivity) getActivity()).menuOption(1);

        }
    }

    /**
     * Sends option 2 for repost, to the same seven hosts and with the same dismiss-first step for
     * ProductViewActivity.
     */
    @BindClick(R.id.rePost_btn)
    private void rePost_btn() {
        if (getActivity().getClass().getSimpleName().equals("ProfileActivity")) {
            ((ProfileActivity) getActivity()).menuOption(2);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileMyAdvertisingActivity")) {
            ((ProfileMyAdvertisingActivity) getActivity()).menuOption(2);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileViewAsOwnerActivity")) {
            ((ProfileViewAsOwnerActivity) getActivity()).menuOption(2);
        }else if (getActivity().getClass().getSimpleName().equals("ProductDetailsActivity")) {
            ((ProductDetailsActivity) getActivity()).menuOption(2);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreDetailsActivity")) {
            ((StoreDetailsActivity) getActivity()).menuOption(2);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreProductsActivity")) {
            ((StoreProductsActivity) getActivity()).menuOption(2);

        }
        else if (getActivity().getClass().getSimpleName().equals("ProductViewActivity")) {
            // Dismisses the sheet for ProductViewActivity before the repost call, as the edit
            // handler does.
            dismiss();
            ((ProductViewActivity) getActivity()).menuOption(2);

        }
    }


    /**
     * Sends option 3 for out of stock to all seven hosts. No host gets the dismiss step here,
     * including ProductViewActivity.
     */
    @BindClick(R.id.out_of_stock_btn)
    private void out_of_stock_btn() {
        if (getActivity().getClass().getSimpleName().equals("ProfileActivity")) {
            ((ProfileActivity) getActivity()).menuOption(3);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileMyAdvertisingActivity")) {
            ((ProfileMyAdvertisingActivity) getActivity()).menuOption(3);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileViewAsOwnerActivity")) {
            ((ProfileViewAsOwnerActivity) getActivity()).menuOption(3);
        }else if (getActivity().getClass().getSimpleName().equals("ProductDetailsActivity")) {
            ((ProductDetailsActivity) getActivity()).menuOption(3);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreDetailsActivity")) {
            ((StoreDetailsActivity) getActivity()).menuOption(3);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreProductsActivity")) {
            ((StoreProductsActivity) getActivity()).menuOption(3);

        }
        else if (getActivity().getClass().getSimpleName().equals("ProductViewActivity")) {
            ((ProductViewActivity) getActivity()).menuOption(3);

        }
    }


    /**
     * Sends option 4 for report, with six branches. ProfileViewAsOwnerActivity is not matched, so
     * this button makes no call from that host.
     */
    @BindClick(R.id.reportPost_btn)
    private void reportPost_btn() {
        if (getActivity().getClass().getSimpleName().equals("ProfileActivity")) {
            ((ProfileActivity) getActivity()).menuOption(4);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileMyAdvertisingActivity")) {
            ((ProfileMyAdvertisingActivity) getActivity()).menuOption(4);
        }else if (getActivity().getClass().getSimpleName().equals("ProductDetailsActivity")) {
            ((ProductDetailsActivity) getActivity()).menuOption(4);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreDetailsActivity")) {
            ((StoreDetailsActivity) getActivity()).menuOption(4);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreProductsActivity")) {
            ((StoreProductsActivity) getActivity()).menuOption(4);

        }
        else if (getActivity().getClass().getSimpleName().equals("ProductViewActivity")) {
            ((ProductViewActivity) getActivity()).menuOption(4);

        }
    }


    /**
     * Sends option 5 for delete to all seven hosts, and no host gets the dismiss step.
     */
    @BindClick(R.id.deletePost_btn)
    private void deletePost_btn() {
        if (getActivity().getClass().getSimpleName().equals("ProfileActivity")) {
            ((ProfileActivity) getActivity()).menuOption(5);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileMyAdvertisingActivity")) {
            ((ProfileMyAdvertisingActivity) getActivity()).menuOption(5);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileViewAsOwnerActivity")) {
            ((ProfileViewAsOwnerActivity) getActivity()).menuOption(5);
        }else if (getActivity().getClass().getSimpleName().equals("ProductDetailsActivity")) {
            ((ProductDetailsActivity) getActivity()).menuOption(5);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreDetailsActivity")) {
            ((StoreDetailsActivity) getActivity()).menuOption(5);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreProductsActivity")) {
            ((StoreProductsActivity) getActivity()).menuOption(5);

        }
        else if (getActivity().getClass().getSimpleName().equals("ProductViewActivity")) {
            ((ProductViewActivity) getActivity()).menuOption(5);

        }
    }


    /**
     * Sends option 6 whether the label reads pin or unpin. The host must therefore decide which
     * way to toggle from the product's own is_pinned state.
     */
    @BindClick(R.id.pin_btn)
    private void pin_btn() {
        if (getActivity().getClass().getSimpleName().equals("ProfileActivity")) {
            ((ProfileActivity) getActivity()).menuOption(6);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileMyAdvertisingActivity")) {
            ((ProfileMyAdvertisingActivity) getActivity()).menuOption(6);
        } else if (getActivity().getClass().getSimpleName().equals("ProfileViewAsOwnerActivity")) {
            ((ProfileViewAsOwnerActivity) getActivity()).menuOption(6);

        }else if (getActivity().getClass().getSimpleName().equals("ProductDetailsActivity")) {
            ((ProductDetailsActivity) getActivity()).menuOption(6);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreDetailsActivity")) {
            ((StoreDetailsActivity) getActivity()).menuOption(6);

        }
        else if (getActivity().getClass().getSimpleName().equals("StoreProductsActivity")) {
            ((StoreProductsActivity) getActivity()).menuOption(6);

        }
        else if (getActivity().getClass().getSimpleName().equals("ProductViewActivity")) {
            ((ProductViewActivity) getActivity()).menuOption(6);

        }
    }

}
