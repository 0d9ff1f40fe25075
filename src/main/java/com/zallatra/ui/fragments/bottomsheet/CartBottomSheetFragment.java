/*
 * Lets a shopper choose colour, size, quantity and a note for one product, then adds it to the
 * cart from a bottom sheet. The product passed in the "ads" argument fills the name and the
 * quantity picker at once. A product-details request then replaces it and, when its category uses
 * colours, builds the colour list. Picking a colour rebuilds the size list and the picker range
 * from that colour's stock, and picking a size narrows the range again. The cart button checks
 * stock, colour and size in that order, then saves locally for guests or posts to the server for
 * logged-in customers. On success the host gets menuOptionCart(1), unless isExit shows the user
 * already dismissed the sheet.
 */
package com.zallatra.ui.fragments.bottomsheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Color;
import com.zallatra.data.model.ColorSizeQuantity;
import com.zallatra.data.model.Size;
import com.zallatra.data.model.SizeQuantity;
import com.zallatra.data.response.ProductDetailsResp;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.BusProvider;
import com.zallatra.tools.Events.CartNumber;
import com.zallatra.tools.LocaleHelper;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.HomeActivity;
import com.zallatra.ui.activities.customer.ProfileAdvertisingActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.RecentViewListActivity;
import com.zallatra.ui.activities.favourite.FavouriteListActivity;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.activities.store.StoreProductsViewAsActivity;
import com.zallatra.ui.adapters.product.details.ProductDetailsColorAdapter;
import com.zallatra.ui.adapters.product.details.ProductDetailsSizeAdapter;
import com.zallatra.ui.interfaces.ColorDetailsClickListener;
import com.zallatra.ui.interfaces.SizeDetailsClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CartBottomSheetFragment extends BottomSheetDialogFragment {

    @BindView(R.id.product_name)
    TextView product_name;
    @BindView(R.id.progress_loader)
    ProgressBar progress_loader;
    /**
     * Starts as the argument object and is replaced by the server copy when the details arrive;
     * addToCart reads whichever is current.
     */
    Ads product;
    Settings settings;
    /**
     * The chosen colour and size objects are attached to the product for guest carts, while the id
     * strings below are what the server call sends.
     */
    Color color_selected;
    Size size_selected;

    @BindView(R.id.size_lay)
    View size_lay;
    @BindView(R.id.color_lay)
    View color_lay;
    @BindView(R.id.recyclerview_color)
    RecyclerView recyclerview_color;
    @BindView(R.id.recyclerview_size)
    RecyclerView recyclerview_size;
    @BindView(R.id.order_comment_et)
    EditText order_comment_et;
    @BindView(R.id.cart_lay)
    View cart_lay;
    @BindView(R.id.add_to_cart)
    TextView add_to_cart;
    @BindView(R.id.picker)
    NumberPicker picker;
    @BindView(R.id.add_error)
    TextView add_error;
    @BindView(R.id.empty_icon)
    ImageView empty_icon;

    ProductDetailsColorAdapter productColorAdapter;
    ProductDetailsSizeAdapter productSizeAdapter;

    /**
     * An empty string means nothing chosen yet; addToCart uses isEmpty on the ids to detect a
     * missing selection.
     */
    String comment = "";
    String color_id = "";
    String size_id = "";

    /**
     * Starts at 1 and survives setUpPicker calls, so the last choice is re-applied when a new
     * colour or size changes the stock range.
     */
    int quantity = 1;
    /**
     * Stock of the current selection; 0 means out of stock and blocks addToCart.
     */
    int quantity_max = 0;
    /**
     * Set when the sheet is cancelled or swiped hidden and never cleared; done() checks it so the
     * host gets no callback after the user has left.
     */
    boolean isExit = false ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_cart_color_size, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this);
        // When the fragment is not attached, the method returns before settings is created, so
        // every later step is skipped.
        if (!isAdded()) return;
        settings = new Settings(getActivity());
        LocaleHelper.setLocale(getActivity(), settings.getLanguage());
        // As in the attach sheet, only "en" gives left-to-right and any other language sets
        // right-to-left on the host window.
        if (settings.getLanguage().equals("en")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // The arguments are expected to carry a serialized Ads under "ads". setUpPicker below
        // reads product outside this block, so the sheet depends on that argument.
        if (getArguments() != null) {
            product = (Ads) getArguments().getSerializable("ads");
            product_name.setText(product.getName());
            Glide.with(getActivity()).load(R.raw.gif_cart).into(empty_icon);
            // The request runs asynchronously, so the lines after it still see the argument
            // product.
            getProduct();
        }
        // The picker gets the argument product's quantity at once, before the details response.
        // Colour and size taps later replace this range.
        setUpPicker(product.getQuantity());
    }

    /**
     * true shows the gray quantity-over label and false shows the red add-to-cart label. Only the
     * look changes, because the tap still reaches addToCart, which makes its own stock check.
     */
    private void updateCartButton(boolean out_of_stock) {
        if (out_of_stock) {
            add_to_cart.setText(getResources().getString(R.string.QuantityOver));
            add_to_cart.setTextColor(getResources().getColor(R.color.black));
            cart_lay.setBackgroundResource(R.drawable.round_cart_gray);
        } else {
            add_to_cart.setText(getResources().getString(R.string.addToCart));
            add_to_cart.setTextColor(getResources().getColor(R.color.white));
            cart_lay.setBackgroundResource(R.drawable.round_cart_red);
        }
    }

    /**
     * Fetches the full product using the token, product id, country and language. On an error only
     * the loader is hidden, the argument product stays, and no colour list is built.
     */
    private void getProduct() {
        progress_loader.setVisibility(View.VISIBLE);
        WebService.getInstance()
                .getRouter()
                .getProductDetails(settings.getCustomerTokenBearer(), product.getId() + "", settings.getCountry().getId(), settings.getLanguage())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductDetailsResp>() {
                    @Override
                    public void onCompleted() {
                        progress_loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress_loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ProductDetailsResp response) {
                        product = response.getResponse();
                        progress_loader.setVisibility(View.GONE);
                        // The colour list is built only when a category exists, its is_color is
                        // nonzero and colors_sizes is non-empty. Otherwise the colour and size
                        // sections keep the visibility the layout gives them.
                        if (product.getCategory() != null && product.getCategory().getIs_color() != 0 && product.getColors_sizes() != null && product.getColors_sizes().size() > 0) {
                            setUpColor();
                        }
                    }
                });
    }

    /**
     * With a stock of 0, the button turns gray and the error text shows. With a positive stock
     * such as 7, the error is hidden and the picker offers 1 to 7.
     */
    private void setUpPicker(int quantity) {
        quantity_max = quantity;
        updateCartButton(quantity_max == 0);
        if (quantity_max == 0) {
            add_error.setVisibility(View.VISIBLE);
            add_error.setText(getResources().getString(R.string.QuantityOver));
            Glide.with(getActivity()).load(R.raw.gif_cart).into(empty_icon);
        } else add_error.setVisibility(View.GONE);

        picker.setMinValue(1);
        picker.setMaxValue(quantity);
        // The last chosen quantity is re-applied in the new range and then read back, so the field
        // holds the value the picker actually accepted.
        picker.setValue(this.quantity);
        this.quantity = picker.getValue();
        // quantity follows the picker and is clamped to the new range when another color or size
        // is chosen.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                CartBottomSheetFragment.this.quantity = newVal;
            }
        });
    }

    /**
     * The checks run in order: out of stock, then missing colour, then missing size. The first
     * failure shows its message and stops. For example, a colour category with a non-empty list
     * and color_id "" shows selectColor, even when the size is also missing.
     */
    @BindClick(R.id.cart_lay)
    private void addToCart() {
        add_error.setVisibility(View.GONE);
        comment = order_comment_et.getText().toString();
        if (quantity_max == 0) {
            add_error.setVisibility(View.VISIBLE);
            add_error.setText(getResources().getString(R.string.QuantityOver));
            Glide.with(getActivity()).load(R.raw.gif_cart).into(empty_icon);
        } else if (product.getCategory() != null && product.getCategory().getIs_color() != 0 && product.getColors_sizes() != null && product.getColors_sizes().size() > 0 && color_id.isEmpty()) {
            add_error.setVisibility(View.VISIBLE);
            add_error.setText(getResources().getString(R.string.selectColor));
        } else if (product.getCategory() != null && product.getCategory().getIs_size() != 0 && product.getColors_sizes() != null && product.getColors_sizes().size() > 0 && size_id.isEmpty()) {
            add_error.setVisibility(View.VISIBLE);
            add_error.setText(getResources().getString(R.string.selectSize));
        } else {
            // For guests, the selection objects, note and seller are copied onto the product and
            // stored locally with the picker quantity. done() then runs at once, with no network
            // call.
            if (!settings.isCustomerLogin()) {
                product.setColor_obj(color_selected);
                product.setSize_obj(size_selected);
                product.setNote(comment);
                product.setSeller(product.getUser());
                Tools.addProductToCart(getActivity(), product, true, quantity);
                done();
            } else {
                Tools.log("cart product ", "user_id " + settings.getCustomerInfo(getActivity()).getId() + " - product_id " + product.getId() + " - color_id " + color_id + " - size_id " + size_id + " - quantity " + quantity + " - comment " + comment);
                // For logged-in customers, the ids go to the server as strings, empty when that
                // option was never chosen.
                WebService.getInstance().getRouter()
                        .cartAdd(settings.getCustomerTokenBearer(), settings.getCustomerInfo(getActivity()).getId(),
                                product.getId(), settings.getCountry().getId(),
                                quantity,
                                color_id,
                                size_id,
                                comment, settings.getLanguage())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TokenResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The response can arrive after the sheet is detached, and
                                // getResources would then fail, so the method returns early.
                                if (!isAdded()) return;
                                add_error.setVisibility(View.VISIBLE);
                                add_error.setText(getResources().getString(R.string.apiError_AddToCart));
                            }

                            @Override
                            public void onNext(TokenResponse response) {
                                // isStatus true means success. The stored cart count is raised by
                                // one (for example 4 becomes 5), saved, and posted as CartNumber
                                // so bus subscribers get the new count.
                                if (response.getError().isStatus()) {
                                    int cartCount = settings.getCartCount() + 1;
                                    settings.setCartCount(cartCount);
                                    BusProvider.getInstance().post(new CartNumber(settings.getCartCount()));
                                    done();
                                } else if (response.getError().getCode() == 501) {
                                    add_error.setVisibility(View.VISIBLE);
                                    add_error.setText(getResources().getString(R.string.apiError_AddToCart));
                                } else {
                                    add_error.setVisibility(View.VISIBLE);
                                    add_error.setText(response.getError().getDesc());
                                }
                            }
                        });
            }
        }
    }

    /**
     * The product is marked as in the cart before the attach check, so the flag is set even when
     * the sheet is gone. After that, it plays sound 2 and shows the added message.
     */
    private void done() {
        product.setIs_cart(true);
        if (!isAdded()) return;
        Tools.playMusic(getActivity(), 2);

        add_error.setVisibility(View.VISIBLE);
        add_error.setText(getResources().getString(R.string.addedtoCart));
        Glide.with(getActivity()).load(R.raw.gif_cart).into(empty_icon);
        // The host is told only if the user has not already cancelled or swiped the sheet away.
        if (!isExit) {
            apply();
        }
    }

    /**
     * A cancel only sets the exit flag; the dialog dismisses itself through the superclass.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        handleUserExit();
    }

    /**
     * Tells the host about a successful add with option 1. The host is matched by simple class
     * name from a fixed list, so an unknown host gets no call.
     */
    private void apply() {

        if (getActivity().getClass().getSimpleName().equals("ProductsListActivity")) {
            ((ProductsListActivity) getActivity()).menuOptionCart(1);

        } else if (getActivity().getClass().getSimpleName().equals("ProfileAdvertisingActivity")) {
            ((ProfileAdvertisingActivity) getActivity()).menuOptionCart(1);

        } else if (getActivity().getClass().getSimpleName().equals("RecentViewListActivity")) {
            ((RecentViewListActivity) getActivity()).menuOptionCart(1);

        } else if (getActivity().getClass().getSimpleName().equals("ProfileViewAsActivity")) {
            ((ProfileViewAsActivity) getActivity()).menuOptionCart(1);

        } else if (getActivity().getClass().getSimpleName().equals("FavouriteListActivity")) {
            ((FavouriteListActivity) getActivity()).menuOptionCart(1);

        } else if (getActivity().getClass().getSimpleName().equals("StoreDetailsActivity")) {
            ((StoreDetailsActivity) getActivity()).menuOptionCart(1);

        } else if (getActivity().getClass().getSimpleName().equals("StoreProductsViewAsActivity")) {
            ((StoreProductsViewAsActivity) getActivity()).menuOptionCart(1);

        } else if (getActivity().getClass().getSimpleName().equals("HomeActivity")) {
            ((HomeActivity) getActivity()).menuOptionCart(1);

        }
    }

    /**
     * The close button sends option 0 to the same list of hosts. It neither dismisses the sheet
     * here nor sets isExit.
     */
    @BindClick(R.id.close_btn)
    private void close() {
        if (getActivity().getClass().getSimpleName().equals("ProductsListActivity")) {
            ((ProductsListActivity) getActivity()).menuOptionCart(0);

        } else if (getActivity().getClass().getSimpleName().equals("ProfileAdvertisingActivity")) {
            ((ProfileAdvertisingActivity) getActivity()).menuOptionCart(0);

        } else if (getActivity().getClass().getSimpleName().equals("RecentViewListActivity")) {
            ((RecentViewListActivity) getActivity()).menuOptionCart(0);

        } else if (getActivity().getClass().getSimpleName().equals("ProfileViewAsActivity")) {
            ((ProfileViewAsActivity) getActivity()).menuOptionCart(0);

        } else if (getActivity().getClass().getSimpleName().equals("FavouriteListActivity")) {
            ((FavouriteListActivity) getActivity()).menuOptionCart(0);

        } else if (getActivity().getClass().getSimpleName().equals("StoreDetailsActivity")) {
            ((StoreDetailsActivity) getActivity()).menuOptionCart(0);

        } else if (getActivity().getClass().getSimpleName().equals("StoreProductsViewAsActivity")) {
            ((StoreProductsViewAsActivity) getActivity()).menuOptionCart(0);

        } else if (getActivity().getClass().getSimpleName().equals("HomeActivity")) {
            ((HomeActivity) getActivity()).menuOptionCart(0);

        }
    }

    /**
     * Builds a horizontal colour list from colors_sizes, where each tap updates the selection, the
     * picker and the size list.
     */
    private void setUpColor() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerview_color.setLayoutManager(layoutManager);

        productColorAdapter = new ProductDetailsColorAdapter(product.getColors_sizes(), getActivity(), new ColorDetailsClickListener() {
            @Override
            public void onItemClick(ColorSizeQuantity colorSize, int position) {
                add_error.setVisibility(View.GONE);
                // When the tapped item has no colour object, the previous color_id and
                // color_selected stay.
                if (colorSize.getColor_obj() != null) {
                    color_selected = colorSize.getColor_obj();
                    color_id = "" + colorSize.getColor_obj().getId();
                }
                // size_id is cleared so a size chosen under an earlier colour cannot be sent with
                // this one, and the picker range becomes this colour's stock.
                size_id = "";
                setUpPicker(colorSize.getQuantity());

                // The size section is hidden when the category has no sizes or this colour has
                // none; otherwise it is rebuilt for this colour's position.
                if (product.getCategory() == null || product.getCategory().getIs_size() == 0 || product.getColors_sizes().get(position).getSizes() == null || product.getColors_sizes().get(position).getSizes().size() <= 0) {
                    size_lay.setVisibility(View.GONE);
                    recyclerview_size.setVisibility(View.GONE);
                } else
                    setUpSize(position);
            }
        });
        recyclerview_color.setAdapter(productColorAdapter);

        // Visibility is decided after the adapter is set: the section is shown only when the
        // colour list is non-empty.
        if (product.getColors_sizes() == null || product.getColors_sizes().size() <= 0) {
            color_lay.setVisibility(View.GONE);
            recyclerview_color.setVisibility(View.GONE);
        } else {
            color_lay.setVisibility(View.VISIBLE);
            recyclerview_color.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the size list for the colour at pos, passing that colour entry and its sizes to the
     * adapter.
     */
    private void setUpSize(int pos) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerview_size.setLayoutManager(layoutManager);

        productSizeAdapter = new ProductDetailsSizeAdapter(product.getColors_sizes().get(pos), product.getColors_sizes().get(pos).getSizes(), getActivity(), new SizeDetailsClickListener() {
            @Override
            public void onItemClick(SizeQuantity sizeQuantity, int position) {
                add_error.setVisibility(View.GONE);
                // A tapped size with no size object leaves the selection and the picker unchanged.
                if (sizeQuantity.getSize_obj() != null) {
                    size_selected = sizeQuantity.getSize_obj();
                    size_id = "" + sizeQuantity.getSize_obj().getId();
                    // The size's stock arrives as a string and is parsed with Integer.parseInt; it
                    // becomes the new picker maximum.
                    setUpPicker(Integer.parseInt(sizeQuantity.getQuantity()));
                }
            }
        });
        recyclerview_size.setAdapter(productSizeAdapter);

        // The size section shows only when this colour entry has at least one size.
        if (product.getColors_sizes().get(pos) == null || product.getColors_sizes().get(pos).getSizes() == null || product.getColors_sizes().get(pos).getSizes().size() <= 0) {
            size_lay.setVisibility(View.GONE);
            recyclerview_size.setVisibility(View.GONE);
        } else {
            size_lay.setVisibility(View.VISIBLE);
            recyclerview_size.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    // The sheet is expanded when shown, so the whole form is visible without
                    // dragging.
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Swiping the sheet down to hidden counts as leaving: the exit flag is set
                        // first, then the dialog is dismissed.
                        if(newState == BottomSheetBehavior.STATE_HIDDEN){
                            handleUserExit();
                            dismiss();

                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Only sets the flag that stops done() from calling apply; it has no other effect.
     */
    private void handleUserExit() {
        isExit = true;
    }
}
