/*
 * Holds one store's share of an order as a plain bean, each private field reached only through a
 * getter and setter that store and return the value with no checks or conversions. Any arithmetic
 * on the amounts needs parsing by the caller, and an unset amount reads as null rather than zero.
 * The products list and the other references are kept as given, so changes made through a returned
 * list reach this object. Serializing an instance also serializes each Ads in products, so Ads
 * must be Serializable as well or writing fails.
 */
package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One store's (or one seller's) part of an order: its products, amounts and codes. Amounts are
 * Strings as the server sends them; ints and doubles start at 0 and the rest at null until set.
 * seller_latitude/seller_longitude and latitude/longitude are two separate coordinate pairs.
 */
public class Stores2 implements Serializable {
    /**
     * id and store_id are set independently and nothing links them; both default to 0, which an
     * unset value and a real zero share.
     */
    private int id;
    private int store_id;
    private String name;
    private String mobile;
    /**
     * address, store_address and seller_address are three separate strings; nothing here picks one
     * or fills one from another.
     */
    private String address;
    private String store_address;
    private String seller_address;
    /**
     * store_region is a bare int, unlike the City objects a Stores holds, and is 0 until set.
     */
    private int store_region;
    /**
     * Unset coordinates in either pair read as 0.0, which is also a valid position, so a zero
     * cannot by itself mark a missing location.
     */
    private double latitude;
    private double longitude;
    private double seller_latitude;
    private double seller_longitude;
    /**
     * status is a raw int with no range enforced here.
     */
    private int status;
    /**
     * The codes are kept exactly as received, with no parsing or checks.
     */
    private String code;
    private String code_customer;
    private String qr_customer;
    private String customer_note;
    /**
     * updated_at is plain text; nothing here parses it or applies a time zone.
     */
    private String updated_at;
    /**
     * Each total is its own string and nothing computes one from the others, so total need not
     * equal total_price plus delivery_price; a caller that needs a sum must parse each part and
     * handle null or text that does not parse.
     */
    private String total;
    private String total_price;
    private String total_store;
    private String total_user;
    private String delivery_price;
    private String speed_fees;
    private String commission;
    private String coupon_value;
    private String points_redeem_price;
    private String vat_amount;
    private String service_amount;
    /**
     * products holds Ads entries directly, not an AdsResponse page as Stores does.
     */
    private ArrayList<Ads> products;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStore_address() {
        return store_address;
    }

    public void setStore_address(String store_address) {
        this.store_address = store_address;
    }

    public String getSeller_address() {
        return seller_address;
    }

    public void setSeller_address(String seller_address) {
        this.seller_address = seller_address;
    }

    public int getStore_region() {
        return store_region;
    }

    public void setStore_region(int store_region) {
        this.store_region = store_region;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getSeller_latitude() {
        return seller_latitude;
    }

    public void setSeller_latitude(double seller_latitude) {
        this.seller_latitude = seller_latitude;
    }

    public double getSeller_longitude() {
        return seller_longitude;
    }

    public void setSeller_longitude(double seller_longitude) {
        this.seller_longitude = seller_longitude;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode_customer() {
        return code_customer;
    }

    public void setCode_customer(String code_customer) {
        this.code_customer = code_customer;
    }

    public String getQr_customer() {
        return qr_customer;
    }

    public void setQr_customer(String qr_customer) {
        this.qr_customer = qr_customer;
    }

    public String getCustomer_note() {
        return customer_note;
    }

    public void setCustomer_note(String customer_note) {
        this.customer_note = customer_note;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getTotal_store() {
        return total_store;
    }

    public void setTotal_store(String total_store) {
        this.total_store = total_store;
    }

    public String getTotal_user() {
        return total_user;
    }

    public void setTotal_user(String total_user) {
        this.total_user = total_user;
    }

    public String getDelivery_price() {
        return delivery_price;
    }

    public void setDelivery_price(String delivery_price) {
        this.delivery_price = delivery_price;
    }

    public String getSpeed_fees() {
        return speed_fees;
    }

    public void setSpeed_fees(String speed_fees) {
        this.speed_fees = speed_fees;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getCoupon_value() {
        return coupon_value;
    }

    public void setCoupon_value(String coupon_value) {
        this.coupon_value = coupon_value;
    }

    public String getPoints_redeem_price() {
        return points_redeem_price;
    }

    public void setPoints_redeem_price(String points_redeem_price) {
        this.points_redeem_price = points_redeem_price;
    }

    public String getVat_amount() {
        return vat_amount;
    }

    public void setVat_amount(String vat_amount) {
        this.vat_amount = vat_amount;
    }

    public String getService_amount() {
        return service_amount;
    }

    public void setService_amount(String service_amount) {
        this.service_amount = service_amount;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setProducts runs.
     */
    public ArrayList<Ads> getProducts() {
        return products;
    }

    /**
     * The list is kept by reference, so later changes to the passed list show through getProducts.
     */
    public void setProducts(ArrayList<Ads> products) {
        this.products = products;
    }
}
