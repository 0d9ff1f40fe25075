/*
 * Holds a notification's extra data as private fields. Each getter returns its field unchanged and
 * each setter overwrites it, with no checks, derived values or shared state, so the calls can come
 * in any order.
 */
package com.zallatra.data.model;

import java.io.Serializable;

/**
 * The extra data of a notification, also parsed from the other_data string of a push, so the field
 * names are its keys. The ids start at 0, which callers take as absent; the rest are null until
 * set.
 */
public class NotificationsObject implements Serializable {
    /**
     * The four ids are ints, so a key missing from the parsed data and a key sent as 0 both read
     * back as 0 and cannot be told apart here.
     */
    private int store_id;
    private int order_id;
    private int product_id;
    private int comment_id;
    private String store_name;
    private String link;
    private String image;
    /**
     * Titles and contents come in ar and en pairs side by side. No getter picks one by language,
     * so the caller must choose, and either one may be null while the other is set.
     */
    private String title_ar;
    private String title_en;
    private String content_ar;
    private String content_en;
    /**
     * updated_at is kept as the raw string; nothing here parses or compares it, so its format is
     * whatever was set.
     */
    private String updated_at;

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle_ar() {
        return title_ar;
    }

    public void setTitle_ar(String title_ar) {
        this.title_ar = title_ar;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getContent_ar() {
        return content_ar;
    }

    public void setContent_ar(String content_ar) {
        this.content_ar = content_ar;
    }

    public String getContent_en() {
        return content_en;
    }

    public void setContent_en(String content_en) {
        this.content_en = content_en;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
