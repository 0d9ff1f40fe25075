package com.zallatra.data.response;

import com.zallatra.data.model.Cart;
import com.zallatra.data.model.Times;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The cart payload of CartResponse. Serializable because it is passed on as the cart extra, so
 * the Cart and Times it holds must be serializable too. Amounts are Strings; is_cash is 0 until
 * set and the rest are null.
 */
public class CartRepResponse implements Serializable {
    private ArrayList<Cart> cart;
    private ArrayList<Times> times;
    private String total;
    private String fast_price;
    private String fast_days;
    /**
     * is_cash is an int flag (1 = cash on delivery allowed), not a boolean.
     */
    private int is_cash;

    /**
     * Returns the held list itself, not a copy; it is null until setCart runs.
     */
    public ArrayList<Cart> getCart() {
        return cart;
    }

    public void setCart(ArrayList<Cart> cart) {
        this.cart = cart;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setTimes runs.
     */
    public ArrayList<Times> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<Times> times) {
        this.times = times;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getFast_price() {
        return fast_price;
    }

    public void setFast_price(String fast_price) {
        this.fast_price = fast_price;
    }

    public String getFast_days() {
        return fast_days;
    }

    public void setFast_days(String fast_days) {
        this.fast_days = fast_days;
    }

    public int getIs_cash() {
        return is_cash;
    }

    public void setIs_cash(int is_cash) {
        this.is_cash = is_cash;
    }
}
