package com.zallatra.data.response;

import com.zallatra.data.model.Category;
import com.zallatra.data.model.Keyword;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The payload of SearchRecentlyResponse: recent categories, keywords and products. Each may be
 * null.
 */
public class SearchRecentlyResp implements Serializable {
    private ArrayList<Category> categories;
    private ArrayList<Keyword> keywords;
    private AdsResponse products;

    /**
     * Returns the held list itself, not a copy; it is null until setCategories runs.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setKeywords runs.
     */
    public ArrayList<Keyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<Keyword> keywords) {
        this.keywords = keywords;
    }

    public AdsResponse getProducts() {
        return products;
    }

    public void setProducts(AdsResponse products) {
        this.products = products;
    }
}
