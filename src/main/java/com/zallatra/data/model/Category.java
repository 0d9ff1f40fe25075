package com.zallatra.data.model;

import com.zallatra.data.response.AdsResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category, subcategory or model; parents nest through category and parent. Ints start at 0,
 * booleans at false and the rest at null until set. is_color, is_size and is_online are 0/1 ints,
 * while has_category is a boolean. categories and categories_list are separate lists that nothing
 * here keeps in step.
 */
public class Category implements Serializable {
    private int id;
    private String name;
    private String ar_name;
    private String en_name;
    private String icon;
    private String image;
    private String banner;
    private int is_color;
    private int is_size;
    private int is_online;
    private boolean has_category;
    private int ads;
    private int no_adds;
    private int no_stores;
    private Category category;
    private Category parent;
    private ArrayList<Category> categories;
    private ArrayList<Category> categories_list;
    private ArrayList<CategoryAccounts> packages;
    private ArrayList<Properties> properties;
    private AdsResponse products;
    private boolean selected;

    public Category() {
    }

    /**
     * Sets only id, name and selected, as used for an "All" entry with id 0; everything else keeps
     * its default.
     */
    public Category(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAr_name() {
        return ar_name;
    }

    public void setAr_name(String ar_name) {
        this.ar_name = ar_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getIs_color() {
        return is_color;
    }

    public void setIs_color(int is_color) {
        this.is_color = is_color;
    }

    public int getIs_size() {
        return is_size;
    }

    public void setIs_size(int is_size) {
        this.is_size = is_size;
    }

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public boolean isHas_category() {
        return has_category;
    }

    public void setHas_category(boolean has_category) {
        this.has_category = has_category;
    }

    public int getAds() {
        return ads;
    }

    public void setAds(int ads) {
        this.ads = ads;
    }

    public int getNo_adds() {
        return no_adds;
    }

    public void setNo_adds(int no_adds) {
        this.no_adds = no_adds;
    }

    public int getNo_stores() {
        return no_stores;
    }

    public void setNo_stores(int no_stores) {
        this.no_stores = no_stores;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Category getParent() {
        return parent;
    }

    public void setParent(Category parent) {
        this.parent = parent;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Category> getCategories_list() {
        return categories_list;
    }

    public void setCategories_list(ArrayList<Category> categories_list) {
        this.categories_list = categories_list;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<CategoryAccounts> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<CategoryAccounts> packages) {
        this.packages = packages;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Properties> getProperties() {
        return properties;
    }

    public void setProperties(ArrayList<Properties> properties) {
        this.properties = properties;
    }

    /**
     * Products of the category as a page: its getData() holds them. Null when the payload has none.
     */
    public AdsResponse getProducts() {
        return products;
    }

    public void setProducts(AdsResponse products) {
        this.products = products;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
