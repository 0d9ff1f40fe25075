/*
 * Holds one order as private fields with plain getters and setters and no logic: ids and flags as
 * ints, dates, amounts and names as strings, and the people, stores and products involved as
 * nested records and lists. No setter changes another field and no value is computed, so related
 * fields such as the totals stay exactly as set and must be kept in step by whoever fills them.
 */
package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order as seen by the customer, store or driver. Ints start at 0 and the rest at null until
 * set. Amounts are Strings with no parsing here. is_fast is a 0/1 int and payment_type is 0 for
 * cash. currency is a Country holding only currency_name.
 */
public class Order implements Serializable {
    /**
     * With no serialVersionUID declared, Java derives one from the shape of the class, so adding
     * or removing a field makes an Order serialized before the change fail to read back.
     */
    private int id;
    private String code;
    private String qr;
    private String shipment_num;
    /**
     * status is a bare int; this class names no status values and limits no range, so any int is
     * stored.
     */
    private int status;
    private int is_fast;
    private int payment_type;
    /**
     * date, created_at and delivered_date are raw strings, stored without parsing, so their format
     * is whatever was set.
     */
    private String date;
    private String created_at;
    private String delivered_date;
    /**
     * from_time and to_time are separate strings; nothing checks that from_time comes before
     * to_time.
     */
    private String from_time;
    private String to_time;
    /**
     * f_name, s_name and mobile sit beside user but are not tied to it: setting user leaves them
     * unchanged, and setting them leaves user unchanged.
     */
    private String f_name;
    private String s_name;
    private String mobile;
    private String customer_note;
    private String user_comment;
    private Address address;
    private Customer user;
    /**
     * driver holds a list of Customer although its name is singular. Reading a driver means taking
     * an entry from the list, which needs a null and empty check first.
     */
    private ArrayList<Customer> driver;
    /**
     * store is a single Stores, while stores below is a list of Stores2. The two are independent
     * fields, and filling one leaves the other null.
     */
    private Stores store;
    private ArrayList<Stores2> stores;
    /**
     * users has the same Stores2 element type as stores; only the key differs.
     */
    private ArrayList<Stores2> users;
    /**
     * product is one Ads and products is a list of Ads; either may be set without the other.
     */
    private Ads product;
    private ArrayList<Ads> products;
    private Country currency;
    /**
     * Each amount from total down to reward_points starts null. A caller doing arithmetic must
     * handle that, since Double.parseDouble(null) throws a NullPointerException.
     */
    private String total;
    /**
     * Nothing relates total to total_price or to the fees. With delivery_price "5" and speed_fees
     * "2", total keeps whatever text was set, not a sum.
     */
    private String total_price;
    private String total_store;
    private String total_user;
    private String total_commission;
    /**
     * commission and total_commission are separate strings; neither is derived from the other.
     */
    private String commission;
    private String delivery_price;
    private String speed_fees;
    private String coupon;
    private String vat_amount;
    private String service_amount;
    private String points_redeem_price;
    private String reward_points;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public String getShipment_num() {
        return shipment_num;
    }

    public void setShipment_num(String shipment_num) {
        this.shipment_num = shipment_num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIs_fast() {
        return is_fast;
    }

    public void setIs_fast(int is_fast) {
        this.is_fast = is_fast;
    }

    public int getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDelivered_date() {
        return delivered_date;
    }

    public void setDelivered_date(String delivered_date) {
        this.delivered_date = delivered_date;
    }

    public String getFrom_time() {
        return from_time;
    }

    public void setFrom_time(String from_time) {
        this.from_time = from_time;
    }

    public String getTo_time() {
        return to_time;
    }

    public void setTo_time(String to_time) {
        this.to_time = to_time;
    }

    public String getF_name() {
        return f_name;
    }

    public void setF_name(String f_name) {
        this.f_name = f_name;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCustomer_note() {
        return customer_note;
    }

    public void setCustomer_note(String customer_note) {
        this.customer_note = customer_note;
    }

    public String getUser_comment() {
        return user_comment;
    }

    public void setUser_comment(String user_comment) {
        this.user_comment = user_comment;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Customer getUser() {
        return user;
    }

    public void setUser(Customer user) {
        this.user = user;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Customer> getDriver() {
        return driver;
    }

    public void setDriver(ArrayList<Customer> driver) {
        this.driver = driver;
    }

    public Stores getStore() {
        return store;
    }

    public void setStore(Stores store) {
        this.store = store;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Stores2> getStores() {
        return stores;
    }

    public void setStores(ArrayList<Stores2> stores) {
        this.stores = stores;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Stores2> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<Stores2> users) {
        this.users = users;
    }

    public Ads getProduct() {
        return product;
    }

    public void setProduct(Ads product) {
        this.product = product;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Ads> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Ads> products) {
        this.products = products;
    }

    public Country getCurrency() {
        return currency;
    }

    public void setCurrency(Country currency) {
        this.currency = currency;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Stores the text as given, with no rounding or format check, so "10" and "10.00" stay
     * distinct values.
     */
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

    public String getTotal_commission() {
        return total_commission;
    }

    public void setTotal_commission(String total_commission) {
        this.total_commission = total_commission;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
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

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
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

    public String getPoints_redeem_price() {
        return points_redeem_price;
    }

    public void setPoints_redeem_price(String points_redeem_price) {
        this.points_redeem_price = points_redeem_price;
    }

    public String getReward_points() {
        return reward_points;
    }

    /**
     * Overwrites reward_points alone and leaves points_redeem_price as it was, so the two may
     * disagree.
     */
    public void setReward_points(String reward_points) {
        this.reward_points = reward_points;
    }
}
