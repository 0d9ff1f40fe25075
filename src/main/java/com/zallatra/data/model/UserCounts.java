/*
 * Holds six per-user counters for chats, orders, cart, my_order, notifications and offers, each a
 * plain int with a getter and setter.
 */
package com.zallatra.data.model;

import java.io.Serializable;

public class UserCounts implements Serializable {
    /**
     * All counters default to 0 and nothing here bounds them, so a negative or unset value passes
     * through unchanged.
     */
    private int chats;
    /**
     * orders and my_order are separate counters; neither is derived from the other.
     */
    private int orders;
    private int cart;
    private int my_order;
    private int notifications;
    private int offers;

    public int getChats() {
        return chats;
    }

    public void setChats(int chats) {
        this.chats = chats;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public int getCart() {
        return cart;
    }

    public void setCart(int cart) {
        this.cart = cart;
    }

    public int getMy_order() {
        return my_order;
    }

    public void setMy_order(int my_order) {
        this.my_order = my_order;
    }

    public int getNotifications() {
        return notifications;
    }

    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    public int getOffers() {
        return offers;
    }

    public void setOffers(int offers) {
        this.offers = offers;
    }
}
