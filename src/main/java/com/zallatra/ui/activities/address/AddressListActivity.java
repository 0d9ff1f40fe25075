/*
 * Shows the signed-in customer's saved addresses in a pull-to-refresh list that is loaded from the
 * web service with RxJava and shown through AddressAdapter. Tapping an item opens
 * AddressAddActivity to edit it. The item's edit action opens a MenuBottomFragment, and its choice
 * comes back through menuOption, which either opens the editor or confirms a delete. The list, the
 * adapter and the selected address are fields shared by these callbacks. Edits return on request
 * code 100 and trigger a reload, and leaving the screen returns an "update" flag that tells the
 * caller whether anything was deleted.
 */
package com.zallatra.ui.activities.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Address;
import com.zallatra.data.response.AddressResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.address.AddressAdapter;
import com.zallatra.ui.fragments.bottomsheet.MenuBottomFragment;
import com.zallatra.ui.interfaces.OnAddressClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/***
 ***
 *** address list activity
 ***
 ***/
@BindLayout(com.zallatra.R.layout.activity_address_list)
public class AddressListActivity extends AppActivity {

    @BindView(com.zallatra.R.id.parentLay)
    View parentLay;
    @BindView(com.zallatra.R.id.toolbar)
    Toolbar toolbar;
    @BindView(com.zallatra.R.id.title)
    TextView title;
    @BindView(com.zallatra.R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(com.zallatra.R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(com.zallatra.R.id.empty_icon)
    ImageView empty_icon;
    @BindView(com.zallatra.R.id.empty_tv)
    View empty_tv;

    /**
     * The list the adapter renders, so it is changed in place and each change is followed by
     * notifyDataSetChanged; replacing the object would leave the adapter showing the old list.
     */
    ArrayList<Address> addressArrayList =new ArrayList<>();
    /**
     * Holds only the most recent load or delete request, because each call overwrites it;
     * onDestroy unsubscribes whichever one is stored there.
     */
    Subscription subscription;
    AddressAdapter addressAdapter;
    /**
     * Set together with address in onEditClick and read by menuOption, so menuOption relies on an
     * edit click having happened first.
     */
    MenuBottomFragment menuFragment;
    Address address;

    int type = 1;
    /**
     * Sent back as the "update" extra on exit; it only becomes "true" after a successful delete.
     */
    String status = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spork injects the view fields and click bindings, so it must run before initialization
        // touches any view.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }


        Glide.with(this).load(R.raw.gif_address).into(empty_icon);
        title.setText(getString(R.string.myAddress));
        // The adapter must exist before getAddress starts, because onNext calls
        // addressAdapter.notifyDataSetChanged.
        setUpAddress();
        getAddress();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // onNext appends to the list, so it is cleared first; without this a refresh of 3
                // addresses would show 6.
                addressArrayList.clear();
                addressAdapter.notifyDataSetChanged();
                getAddress();
            }
        });

    }


    /**
     * Fetches the customer's addresses for the current country and language and appends them to
     * the list; callers clear the list first when they want a full reload.
     */
    private void getAddress() {
        Tools.log("address ", "id " +settings.getCustomerInfo(this).getId());
        // The refresh spinner is shown for the request and hidden again in every callback.
        swipeRefreshLayout.setRefreshing(true);
        // The request runs on a new thread and its results are delivered on the main thread, so
        // the callbacks can update views. The customer id is passed for two parameters of the
        // endpoint.
        subscription = WebService.getInstance().getRouter().
                getAddressList(settings.getCustomerTokenBearer() , settings.getCustomerInfo(this).getId(),settings.getCustomerInfo(this).getId() ,
                        settings.getCountry().getId(), language).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<AddressResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // An IOException is reported as a connection error, and any other failure
                        // as a server error.
                        snack(getString(e instanceof IOException ? R.string.error_connection : R.string.error_server));
                    }

                    @Override
                    public void onNext(AddressResponse addressResponse) {
                        swipeRefreshLayout.setRefreshing(false);
                        addressArrayList.addAll(addressResponse.getResponse());
                        addressAdapter.notifyDataSetChanged();
                        // Switches between the list with its list background and the empty message
                        // on white, according to whether any address is now loaded.
                        if(addressArrayList.size()>0){
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));

                        }else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }

                    }
                });




    }

    /**
     * Builds a vertical list whose adapter shares addressArrayList, and wires the item and edit
     * callbacks.
     */
    private void setUpAddress() {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(AddressListActivity.this ,
                RecyclerView.VERTICAL , false);
        recyclerview.setLayoutManager(linearLayoutManager);

        addressAdapter = new AddressAdapter(addressArrayList,AddressListActivity.this ,
                new OnAddressClickListener() {
                    @Override
                    public void onItemClick(Address obj, int position) {
                        // The "edit" extra set to "true" together with the address makes the
                        // editor update that address; request code 100 lets onActivityResult
                        // reload afterwards.
                        Intent intent=new Intent( AddressListActivity.this , AddressAddActivity.class );
                        intent.putExtra("edit" , "true");
                        intent.putExtra("address" , obj);
                        startActivityForResult( intent,100 );
                    }

                    @Override
                    public void onEditClick(Address obj, int position) {
                        address = obj;
                        menuFragment = new MenuBottomFragment();
                        menuFragment.show(getSupportFragmentManager(), menuFragment.getTag());

                    }

                    @Override
                    public void onDeleteClick(Address obj, int position) {

                    }
                });
        recyclerview.setAdapter(addressAdapter);




    }

    /**
     * Handles the choice made in the bottom sheet for the address stored by onEditClick. Option 1
     * opens the editor, and any other value asks for confirmation and then deletes the address.
     */
    public void menuOption(int option){
        menuFragment.dismiss();
        if(option==1){
            Intent intent=new Intent( AddressListActivity.this , AddressAddActivity.class );
            intent.putExtra("edit" , "true");
            intent.putExtra("address" , address);
            startActivityForResult( intent,100 );

        }else{

            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.deleteAddress))
                    .setMessage(getResources().getString(R.string.deleteAddressMessage))
                    .setImage(R.drawable.ic_delete_comment)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                        @Override
                        public void onClick() {
                            // Reads the address field when the button is pressed, so it deletes
                            // whatever address that field holds at that moment.
                            deleteAddress(address);
                        }
                    })
                    .build();
        }


    }

    /**
     * Deletes one address on the server and, on success, removes it locally instead of reloading
     * the whole list.
     */
    private void deleteAddress(Address address) {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().
                addressDelete(settings.getCustomerTokenBearer() , settings.getCustomerInfo(this).getId() ,
                        settings.getCustomerInfo(this).getId(),address.getId(),language ,settings.getCountry().getId()).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext(TokenResponse tokenResponse) {
                        snack(getResources().getString(R.string.addressDeleted));
                        swipeRefreshLayout.setRefreshing(false);
                        // Marks a change so the caller is told to refresh when this screen closes.
                        status="true";
                        // ArrayList.remove(Object) matches with equals and removes only the first
                        // match.
                        addressArrayList.remove(address);
                        addressAdapter.notifyDataSetChanged();
                        // Only the case of an empty list needs a layout switch here, because a
                        // list that was visible before the delete stays visible while items
                        // remain.
                        if (addressArrayList.isEmpty()) {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }

                    }
                });

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Stays null only if no request was ever started.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @BindClick(com.zallatra.R.id.addAddress)
    private void add() {
        Intent intent=new Intent( AddressListActivity.this , AddressAddActivity.class );
        // The "edit" extra set to "false" with no address extra asks the editor to create a new
        // address.
        intent.putExtra("edit" , "false");
        startActivityForResult( intent,100 );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the editor returns RESULT_OK with "update" equal to "true"; the null
        // check guards against the extra being absent.
        if (100 == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {

                 addressArrayList.clear();
                 addressAdapter.notifyDataSetChanged();
                 getAddress();
                }
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK and passes status, so the caller checks the "update"
        // value instead of the result code.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
