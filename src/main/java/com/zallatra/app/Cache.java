package com.zallatra.app;

import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Home;
import com.zallatra.data.response.ProductsFilterResp;

import java.util.ArrayList;

/**
 * In-memory state shared between screens, bound with @BindComponent(Cache.class). Spork hands
 * every binding the same instance, so a value set on one screen is read on another. Nothing is
 * saved to storage.
 */
public class Cache {

    /**
     * The selected top-level category, then its sub-category and its model (third level).
     */
    private Category categoryName;
    private Category subCategory;
    private Category model;
    private Category category;
    private String keyword;
    /**
     * The first product response after a filter reset, read by the filter screen as its source.
     */
    private ProductsFilterResp productsFilterResp;
    /**
     * One-shot flag: the profile screen opens its settings tab when true and then clears it.
     */
    private boolean profileSetting;
    private Home home;
    private Ads product;
    private ArrayList<Country> countries;

    public Category getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(Category categoryName) {
        this.categoryName = categoryName;
    }

    public Category getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(Category subCategory) {
        this.subCategory = subCategory;
    }

    public Category getModel() {
        return model;
    }

    public void setModel(Category model) {
        this.model = model;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public ProductsFilterResp getProductsFilterResp() {
        return productsFilterResp;
    }

    public void setProductsFilterResp(ProductsFilterResp productsFilterResp) {
        this.productsFilterResp = productsFilterResp;
    }

    public boolean isProfileSetting() {
        return profileSetting;
    }

    public void setProfileSetting(boolean profileSetting) {
        this.profileSetting = profileSetting;
    }

    public void setHome(Home home) {
        this.home = home;
    }

    public void setProduct(Ads product) {
        this.product = product;
    }

    public void setCountries(ArrayList<Country> countries) {
        this.countries = countries;
    }
}
