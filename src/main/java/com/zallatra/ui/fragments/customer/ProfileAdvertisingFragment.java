/*
 * Shows the signed-in customer's own ads in a paged grid or list, split into active, passive and
 * expired tabs, with actions to open, edit, repost, pin, mark out of stock, delete or report an
 * ad. initialization styles the search box, wires pull-to-refresh, builds the adapter through
 * setUp and starts the first load through resetAdds. getAds fetches one page for the selected tab,
 * and the page counter with the more and clear flags is shared by getAds, resetAdds and the scroll
 * listener, so a reset must come before a fresh load. Screens opened with request code 100 cause a
 * full reload when they return update "true", while code 101 removes a single row by index.
 */
package com.zallatra.ui.fragments.customer;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.response.AdsResp;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.customer.ProfileMyAdvertisingActivity;
import com.zallatra.ui.activities.product.ProductPackagesActivity;
import com.zallatra.ui.activities.product.ProductPackagesRePostActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.add.ProductAddActivity;
import com.zallatra.ui.activities.product.add.ProductEditActivity;
import com.zallatra.ui.activities.product.options.ProductDeleteActivity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.adapters.ads.AdsAdapter;
import com.zallatra.ui.fragments.FragmentApp;
import com.zallatra.ui.fragments.bottomsheet.ProductOwnerBottomFragment;
import com.zallatra.ui.interfaces.OnAdsClickListener;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileAdvertisingFragment extends FragmentApp {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * Backing list handed to every adapter setUp builds; getAds, setOutOfStock, likeAds and
     * onActivityResult change it in place and then call notifyDataSetChanged.
     */
    ArrayList<Ads> adsArrayList = new ArrayList<>();
    Settings settings;
    /**
     * Ad last picked through onItemClick or onSettingClick; menuOption and pinProduct act on this
     * field, so it must be set before any menu action runs.
     */
    Ads product;
    /**
     * Holds only the most recent request, since every call overwrites it; onDestroyView can cancel
     * just that one.
     */
    Subscription subscription;
    /**
     * Cycles 1, 2, 3, 4 and back to 1 in grid_type(); grid is the span count given to
     * GridLayoutManager and type is passed on to AdsAdapter.
     */
    int grid_type = 1;
    int grid = 2;
    int type = 1;
    /**
     * Selected tab: 1 is active, 2 is passive and any other value reads the expired block.
     */
    int addType = 1;
    /**
     * Next page to request; resetAdds sets it to 1 and each response increments it.
     */
    int page = 1;
    /**
     * Totals shown in the three tab labels; expiredCount keeps its old value when a response has
     * no expired block.
     */
    int passiveCount = 0;
    int activeCount = 0;
    int expiredCount = 0;

    /**
     * True while the server reports pages beyond the one just loaded; gates the scroll listener
     * and decides whether onNext clears the list first.
     */
    boolean more = false;
    /**
     * True after a reset so the first response rebuilds the adapter through setUp; later pages
     * only notify the existing adapter.
     */
    boolean clear = true;
    /**
     * Row index of the ad last acted on, used to update or remove that row when a dialog or child
     * screen finishes.
     */
    int selected_position = 0;
    AdsAdapter adapter;
    Intent intent;
    /**
     * Kept so menuOption can dismiss the bottom sheet before acting on the choice.
     */
    ProductOwnerBottomFragment productOwnerFragment;


    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.searchView)
    SearchView searchView;

    @BindView(R.id.login_form)
    NestedScrollView nestedSV;

    @BindView(R.id.ActiveAdds)
    TextView ActiveAdds;
    @BindView(R.id.PassiveAdds)
    TextView PassiveAdds;

    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;

    @BindView(R.id.adsLay)
    View adsLay;

    @BindView(R.id.ExpiredAdds)
    TextView ExpiredAdds;

    public ProfileAdvertisingFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_myadvertising, container, false);
        // language is inherited from FragmentApp; for "ar" the whole layout is mirrored around the
        // vertical axis.
        if (language.equals("ar")) {
            view.setRotationY(180);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @BindView fields and hooks the @BindClick methods; initialization reads those
        // views, so binding has to happen first.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        settings = new Settings(getActivity());
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_ads));

        // Returning true on submit consumes the query, while returning false on text changes
        // leaves those to the SearchView's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });

        // Looks up the SearchView's internal close, icon and text views by the framework ids to
        // recolour them.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_mag_icon);

        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        searchButton.setColorFilter(getResources().getColor(R.color.search_color_text));

        // Set hint and the text colors
        EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setHintTextColor(getResources().getColor(R.color.search_color_text));
        txtSearch.setTextColor(getResources().getColor(R.color.search_color_text));
        // The text field cannot take focus, so tapping it opens no keyboard and instead runs the
        // click listener below.
        txtSearch.setFocusable(false);
        txtSearch.setClickable(true);


        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        getActivity(),
                        ProfileMyAdvertisingActivity.class
                );
               // The current tab goes along as a string, for example "2" while the passive tab is
               // selected.
               intent.putExtra("addType", "" + addType);
                startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.back_color));
        // Pull-to-refresh runs the same reset as a tab change, reloading page 1 of the current
        // tab.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAdds();
            }
        });

        // setUp attaches an adapter and the scroll listener right away, so the recycler has both
        // before the first response arrives.
        setUp();
        resetAdds();
    }

    private void getAds() {
        // The spinner is switched off again in onCompleted, onError and onNext.
        swipeRefreshLayout.setRefreshing(true);

        // Requests one page of the customer's ads, sending the bearer token, customer id as a
        // string, country id, language, an empty string and the page number; the work runs on a
        // new thread and results come back on the main thread.
        subscription = WebService.getInstance()
                .getRouter()
                .getMyAds(
                        settings.getCustomerTokenBearer(),
                        "" + settings.getCustomerInfo(getActivity()).getId(),
                        settings.getCountry().getId(),
                        language, "", page
                )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdsResp>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(AdsResp response) {
                        // more is false only after resetAdds or once the last page has loaded, and
                        // in that second case the scroll listener no longer calls getAds, so
                        // clearing here happens on a fresh load.
                        if (!more) adsArrayList.clear();

                        swipeRefreshLayout.setRefreshing(false);
                        if (addType == 1) {
                            // For example last_page 3 after loading page 1 leaves more true; after
                            // page 3 loads, 3 > 3 makes it false and paging stops.
                            more = response.getResponse().getActive().getLast_page() > page;
                            adsArrayList.addAll(response.getResponse().getActive().getData());
                        } else if (addType == 2) {
                            more = response.getResponse().getPassive().getLast_page() > page;
                            adsArrayList.addAll(response.getResponse().getPassive().getData());
                        } else if (response.getResponse().getExpired() != null) {
                            more = response.getResponse().getExpired().getLast_page() > page;
                            adsArrayList.addAll(response.getResponse().getExpired().getData());
                        }
                        // page advances even when no data was added, so the next request asks for
                        // the following page.
                        page++;
                        // On a fresh load setUp rebuilds the adapter and scroll listener; on later
                        // pages the existing adapter is told the list grew.
                        if (clear) setUp();
                        else adapter.notifyDataSetChanged();

                        // All three totals are refreshed on every response, whichever tab is
                        // selected.
                        passiveCount = response.getResponse().getPassive().getTotal();
                        activeCount = response.getResponse().getActive().getTotal();
                        if (response.getResponse().getExpired() != null)
                            expiredCount = response.getResponse().getExpired().getTotal();

                        // Each label is its string resource, a line break, then the count, so the
                        // count shows under the tab name.
                        PassiveAdds.setText(getResources().getString(R.string.PassiveAdds) + "\n" + passiveCount);
                        ActiveAdds.setText(getResources().getString(R.string.ActiveAdds) + "\n" + activeCount);
                        ExpiredAdds.setText(getResources().getString(R.string.ExpiredAdds) + "\n" + expiredCount);

                        // adsLay is hidden whenever the list ends up empty, including an empty
                        // first page.
                        if (adsArrayList.size() > 0) {
                            adsLay.setVisibility(View.VISIBLE);
                        } else adsLay.setVisibility(View.GONE);

                        clear = false;
                    }
                });
    }

    /**
     * Rebuilds the layout manager and adapter from grid and type each time, keeping the list and
     * page state; called on fresh loads and on each layout change.
     */
    private void setUp() {
        recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), grid));

        adapter = new AdsAdapter(
                adsArrayList, getActivity(), true, type,
                new OnAdsClickListener() {
                    @Override
                    public void onItemClick(Ads product, int pos) {
                        ProfileAdvertisingFragment.this.product = product;
                        Intent intent = new Intent(getActivity(), ProductViewActivity.class);
                        // The viewer gets the ad id, a 0, and the list from Tools.getProductsList
                        // with its size; that list is computed twice.
                        intent.putExtra("products", new ProductsSwipe(
                                product.getId(), 0,
                                Tools.getProductsList(adsArrayList, product).size(),
                                Tools.getProductsList(adsArrayList, product)
                        ));
                        intent.putExtra("position", pos);
                        intent.putExtra("product_id", "" + product.getId());
                        // NEW_TASK is added to the viewer intent before it starts.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onSettingClick(ImageView view, Ads product, int pos) {
                        ProfileAdvertisingFragment.this.product = product;
                        selected_position = pos;
                        // A new bottom sheet is built for each tap and stored in
                        // productOwnerFragment so menuOption can dismiss it.
                        productOwnerFragment = new ProductOwnerBottomFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        productOwnerFragment.setArguments(bundle);
                        productOwnerFragment.show(getActivity().getSupportFragmentManager(), productOwnerFragment.getTag());
                    }

                    @Override
                    public void onWishClick(Ads p, int pos) {
                        selected_position = pos;
                        // Sends the like request for this ad and updates its row when a response
                        // arrives.
                        likeAds(false, p, pos);
                    }

                    @Override
                    public void onDoubleViewClick(Ads p, int pos) {
                        selected_position = pos;
                        // Starts the packages screen with code 100, so an update "true" result
                        // reloads the list.
                        intent = new Intent(getContext(), ProductPackagesActivity.class);
                        intent.putExtra("post", p);
                        intent.putExtra("id", "" + p.getId());
                        intent.putExtra("index", "" + pos);
                        intent.putExtra("type", "1");
                        startActivityForResult(intent, 100);
                    }
                });
        recyclerview.setAdapter(adapter);

        if (nestedSV != null) {
            nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Loads the next page only when scrollY equals the child's height minus the
                    // viewport's, the exact bottom: a 3000 px child in a 1200 px viewport fires at
                    // scrollY 1800, and only while more is true.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && more)
                        getAds();
                }
            });
        }
    }

    /**
     * Maps an action number to a screen or a confirmation dialog: 1 edit, 2 repost, 3 out of
     * stock, 4 report, 5 delete, 6 pin or unpin; any other value only dismisses the sheet.
     */
    public void menuOption(int menu) {
        if (productOwnerFragment != null) {
            productOwnerFragment.dismiss();
        }
        if (menu == 1) {
            Intent intent = new Intent(getContext(), ProductEditActivity.class);
            intent.putExtra("post", product);
            startActivityForResult(intent, 100);
        } else if (menu == 2)  {
            Intent intent = new Intent(getContext(), ProductPackagesRePostActivity.class);
            intent.putExtra("product_id", "" + product.getId());
            intent.putExtra("post", product);

            startActivityForResult(intent, 100);
        } else if (menu == 3)  {
            // The dialog is shown by build(); only the positive button calls setOutOfStock with
            // the stored row position.
            new com.zallatra.utilities.dialog.AlertDialog.Builder(getActivity())
                    .setType(3)
                    .setTitle(getResources().getString(R.string.setOutOfStock))
                    .setMessage(getResources().getString(R.string.setOutOfStockMessage))
                    .setImage(R.drawable.ic_delete_comment)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                        @Override
                        public void onClick() {
                            setOutOfStock(product, selected_position);
                        }
                    })
                    .build();
        } else if (menu == 4)  {
            Intent intent = new Intent(getContext(), ProductReportActivity.class);
            intent.putExtra("product_id", "" + product.getId());
            intent.putExtra("product", product);

            startActivity(intent);
        } else if (menu == 5)  {
            Intent intent = new Intent(getContext(), ProductDeleteActivity.class);
            intent.putExtra("post", product);
            // Started with code 101, whose handler removes the row at the index parsed from the
            // result's "object" extra.
            intent.putExtra("index", "" + selected_position);

            startActivityForResult(intent, 101);

        } else if (menu == 6)  {
            new com.zallatra.utilities.dialog.AlertDialog.Builder(getActivity())
                    .setType(3)
                    .setTitle(getResources().getString(R.string.pin_unpin))
                    .setMessage(product.getIs_pinned() == 0 ? getResources().getString(R.string.pin_message) : getResources().getString(R.string.unpin_message))
                    .setImage(R.drawable.ic_pin_product)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                        @Override
                        public void onClick() {
                            pinProduct(product, selected_position);
                        }
                    })
                    .build();
        }
    }

    /**
     * Sends the opposite of the current pin flag, 1 when is_pinned is 0 and 0 otherwise, reading
     * it from the product field; any response triggers a full reload from page 1, and errors are
     * dropped.
     */
    private void pinProduct(Ads product, int pos) {
        Tools.log("pinProduct ", "id " + product.getId() + " - pin " + this.product.getIs_pinned());

        subscription = WebService.getInstance()
                .getRouter()
                .pinProduct(
                        settings.getCustomerTokenBearer(),
                        product.getId(), this.product.getIs_pinned() == 0 ? 1 : 0,
                        settings.getCountry().getId()
                )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        resetAdds();
                    }
                });
    }

    /**
     * Marks the ad out of stock on the server. On success only the row at pos is updated locally,
     * with quantity set to 0, and nothing is reloaded. A refusal shows the server's message, and
     * errors are ignored.
     */
    private void setOutOfStock(Ads product, int pos) {
        subscription = WebService.getInstance()
                .getRouter()
                .setOutOfStock(
                        settings.getCustomerTokenBearer(),
                        product.getId(),
                        settings.getCountry().getId()
                )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        if (!response.getError().isStatus()) {
                            Tools.snack(getActivity(), response.getError().getDesc());
                            return;
                        }
                        // Only the local copy of the row changes; the list is not refetched.
                        adsArrayList.get(pos).setQuantity(0);
                        adapter.notifyDataSetChanged();
                        Tools.snack(getActivity(), getResources().getString(R.string.setOutOfStockDone));
                    }
                });
    }

    /**
     * On any response, without reading its content, the row at pos is replaced with the ad object
     * passed in and the adapter is refreshed; errors are dropped.
     */
    private void likeAds(final boolean full, final Ads product, int pos) {
        subscription = WebService.getInstance()
                .getRouter()
                .setAdsLike(
                        settings.getCustomerTokenBearer(),
                        product.getId(),
                        language,
                        settings.getCountry().getId()
                )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        adsArrayList.set(pos, product);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Opens the add screen with code 100, so a new ad shows after a reload when update "true"
     * comes back.
     */
    @BindClick(R.id.AddAdds)
    private void addAds() {
        Intent intent = new Intent(getActivity(), ProductAddActivity.class);
        startActivityForResult(intent, 100);

    }

    /**
     * Resets paging state before fetching, so the response clears the list and rebuilds the
     * adapter instead of appending.
     */
    private void resetAdds() {
        page = 1;
        more = false;
        clear = true;
        getAds();
    }

    /**
     * Each tab handler highlights its own label, greys the other two, stores its addType and
     * reloads from page 1.
     */
    @BindClick(R.id.ActiveAdds)
    private void ActiveAdds() {
        ActiveAdds.setBackgroundColor(getResources().getColor(R.color.red3));
        PassiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        ExpiredAdds.setBackgroundColor(getResources().getColor(R.color.back_color));

        ActiveAdds.setTextColor(getResources().getColor(R.color.white));
        PassiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        ExpiredAdds.setTextColor(getResources().getColor(R.color.gray_calender));

        addType = 1;
        resetAdds();
    }

    @BindClick(R.id.PassiveAdds)
    private void PassiveAdds() {
        ActiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        PassiveAdds.setBackgroundColor(getResources().getColor(R.color.red3));
        ExpiredAdds.setBackgroundColor(getResources().getColor(R.color.back_color));

        ActiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        PassiveAdds.setTextColor(getResources().getColor(R.color.white));
        ExpiredAdds.setTextColor(getResources().getColor(R.color.gray_calender));

        addType = 2;
        resetAdds();
    }

    @BindClick(R.id.ExpiredAdds)
    private void ExpiredAdds() {
        ActiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        PassiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        ExpiredAdds.setBackgroundColor(getResources().getColor(R.color.red3));

        ActiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        PassiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        ExpiredAdds.setTextColor(getResources().getColor(R.color.white));

        addType = 3;
        resetAdds();
    }

    @BindClick(R.id.grid_type)
    private void grid_type() {
        // Each tap moves to the next layout: 1 to 2 keeps two columns with type 2, 2 to 3 and 3 to
        // 4 switch to one column with types 3 and 4, and 4 returns to two columns with type 1.
        if (grid_type == 1) {
            grid_type = 2;
            grid = 2;
            type = 2;
            view_card_icon.setImageResource(R.drawable.ic_view_card_gray);
        } else if (grid_type == 2) {
            grid_type = 3;
            grid = 1;
            type = 3;
            view_card_icon.setImageResource(R.drawable.ic_view_list);
        } else if (grid_type == 3) {
            grid_type = 4;
            grid = 1;
            type = 4;
            view_card_icon.setImageResource(R.drawable.ic_grid_1);
        } else if (grid_type == 4) {
            grid_type = 1;
            view_card_icon.setImageResource(R.drawable.ic_view_grid);
            grid = 2;
            type = 1;
        }
        // Rebuilding the adapter applies the new span count and type without refetching the loaded
        // pages.
        setUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // A reload happens only when the child screen sets the "update" extra to exactly
            // "true".
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                resetAdds();
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                // parseInt yields an int, so this calls remove(int index) and drops the row at
                // that position rather than looking up an object.
                adsArrayList.remove(Integer.parseInt(data.getStringExtra("object")));
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels only the most recent request, so no callback from it touches views after they
        // are gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
