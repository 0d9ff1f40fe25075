/*
 * Carries one chat entry as mutable fields: numeric ids for the parties, optional embedded
 * Customer, Stores and Ads objects, text and image fields, and 0/1 state flags. Setters store
 * values as given and getters return the same references, so an embedded object changed through a
 * getter is changed inside this Chat too. No method checks that sender_id matches sender.getId()
 * or that a deleted flag and its message agree.
 */
package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A chat message or thread row. Ints start at 0 and the rest at null until set. The is_* and
 * *_deleted values are 0/1 ints; each *_deleted flag has a *_error_msg that callers show instead.
 * admin_id is 0 when no admin is involved.
 */
public class Chat implements Serializable {
    private int id;
    /**
     * sender_id and receiver_id are plain ints held alongside the sender and receiver objects;
     * either can be set without the other, so code reading one should not assume the other is
     * filled.
     */
    private int sender_id;
    private int receiver_id;
    /**
     * user_id and admin_id are independent of sender_id and receiver_id; nothing here decides
     * which party a row belongs to.
     */
    private int user_id;
    private int admin_id;
    /**
     * Serializing a Chat also writes the referenced Customer, Stores and Ads objects, so
     * writeObject throws NotSerializableException for any of them whose class is not Serializable.
     */
    private Customer sender;
    private Customer receiver;
    private Stores store;
    private Ads product;
    /**
     * message, comment and desc are three separate text fields; none falls back to another when
     * null.
     */
    private String message;
    private String comment;
    private String desc;
    private String image;
    private String created_at;
    /**
     * The is_* flags are ints and their setters accept any value, so a check like is_seen == 1
     * treats 2 as unseen while is_seen != 0 treats it as seen; use one form consistently.
     */
    private int is_admin;
    private int is_admin_seen;
    private int is_company;
    private int is_seen;
    /**
     * Each deleted flag and its message have separate setters; for example setSender_deleted(1)
     * leaves sender_error_msg null until setSender_error_msg is also called.
     */
    private int sender_deleted;
    private String sender_error_msg;
    private int receiver_deleted;
    private String receiver_error_msg;
    private int store_deleted;
    private String store_error_msg;
    private int product_deleted;
    private String product_error_msg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(int admin_id) {
        this.admin_id = admin_id;
    }

    /**
     * Returns the held Customer, not a copy; it may be null even when sender_id is set.
     */
    public Customer getSender() {
        return sender;
    }

    public void setSender(Customer sender) {
        this.sender = sender;
    }

    public Customer getReceiver() {
        return receiver;
    }

    public void setReceiver(Customer receiver) {
        this.receiver = receiver;
    }

    public Stores getStore() {
        return store;
    }

    public void setStore(Stores store) {
        this.store = store;
    }

    public Ads getProduct() {
        return product;
    }

    public void setProduct(Ads product) {
        this.product = product;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public int getIs_admin_seen() {
        return is_admin_seen;
    }

    public void setIs_admin_seen(int is_admin_seen) {
        this.is_admin_seen = is_admin_seen;
    }

    public int getIs_company() {
        return is_company;
    }

    public void setIs_company(int is_company) {
        this.is_company = is_company;
    }

    public int getIs_seen() {
        return is_seen;
    }

    public void setIs_seen(int is_seen) {
        this.is_seen = is_seen;
    }

    public int getSender_deleted() {
        return sender_deleted;
    }

    public void setSender_deleted(int sender_deleted) {
        this.sender_deleted = sender_deleted;
    }

    public String getSender_error_msg() {
        return sender_error_msg;
    }

    public void setSender_error_msg(String sender_error_msg) {
        this.sender_error_msg = sender_error_msg;
    }

    public int getReceiver_deleted() {
        return receiver_deleted;
    }

    public void setReceiver_deleted(int receiver_deleted) {
        this.receiver_deleted = receiver_deleted;
    }

    public String getReceiver_error_msg() {
        return receiver_error_msg;
    }

    public void setReceiver_error_msg(String receiver_error_msg) {
        this.receiver_error_msg = receiver_error_msg;
    }

    public int getStore_deleted() {
        return store_deleted;
    }

    public void setStore_deleted(int store_deleted) {
        this.store_deleted = store_deleted;
    }

    public String getStore_error_msg() {
        return store_error_msg;
    }

    public void setStore_error_msg(String store_error_msg) {
        this.store_error_msg = store_error_msg;
    }

    public int getProduct_deleted() {
        return product_deleted;
    }

    public void setProduct_deleted(int product_deleted) {
        this.product_deleted = product_deleted;
    }

    public String getProduct_error_msg() {
        return product_error_msg;
    }

    public void setProduct_error_msg(String product_error_msg) {
        this.product_error_msg = product_error_msg;
    }
}
