/*
 * Carries one product as the API sends it: Gson fills it field by field, and the whole object is
 * passed around as a Serializable value. Each field matches the JSON key of the same name, so
 * renaming a field drops that key unless it gets a @SerializedName, as package_ has. Related data
 * arrives both as ids and as nested objects (category_id and category, store_id and store,
 * color_id and color_obj), and as counts beside lists (num_image and images). For example,
 * {"is_like":true,"is_online":1} yields isIs_like() true and getIs_online() 1, while absent keys
 * keep 0, false or null.
 */
package com.zallatra.data.model;

import com.google.gson.annotations.SerializedName;
import com.zallatra.data.response.AdsResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The product (ad) model. Ints start at 0, doubles at 0.0, flags at false and the rest at null
 * until set. is_online and is_pinned are 0/1 ints, while is_like and is_cart are booleans.
 * store_id, color_id and size_id are Strings here, unlike the int ids of other classes. user,
 * seller and profile are separate Customer fields, and comments/comments_count and
 * offers/offers_count are separate counts: nothing here copies one into the other.
 */
public class Ads implements Serializable {
    private int id;
    private String name;
    private String desc;
    /**
     * price and total_price are kept as Strings, so any sum or comparison must parse them first;
     * neither is worked out from the other or from quantity.
     */
    private String price;
    private String total_price;
    private int quantity;
    /**
     * image is a single String separate from images, so a product can have an image with an empty
     * images list, or the other way round.
     */
    private String image;
    /**
     * images and num_image are stored independently: a payload with three images and num_image 5
     * keeps both values as sent.
     */
    private ArrayList<Slider> images;
    private int num_image;
    private String video;
    private String link;
    private String mobile;
    /**
     * rate is a float, so a rating such as 4.5 keeps its fraction, unlike the int counters below.
     */
    private float rate;
    private int status;
    private int action;
    private String note;
    private String comment;
    private String customer_note;
    private String created_at;
    private String delivered_date;
    private String delivery_error;
    /**
     * expire_in, online_for and online_for_hours are Strings taken as sent, so any time arithmetic
     * must parse them first.
     */
    private String expire_in;
    private String online_for;
    private String online_for_hours;
    private int is_online;
    private int is_pinned;
    private boolean is_like;
    private boolean is_cart;
    /**
     * cart_id is a separate int from is_cart; nothing here sets or clears one when the other
     * changes, so a false is_cart can sit beside a nonzero cart_id.
     */
    private int cart_id;
    /**
     * category_id and category are read from separate keys, so the id need not equal
     * category.getId().
     */
    private int category_id;
    private String parent_id;
    private Category category;
    private Country country;
    private City city;
    private City region;
    /**
     * Coordinates default to 0.0 when the keys are missing, the same value as a real point at 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * user, seller and profile may each be null independently, so code that reads one must not
     * assume another is present.
     */
    private Customer user;
    private Customer seller;
    private Customer profile;
    private String store_id;
    private Stores store;
    /**
     * package is a Java keyword, so the field takes another name and is mapped to the "package"
     * key.
     */
    @SerializedName("package")
    private Package package_;
    /**
     * color_id and size_id hold ids as Strings, while color_obj and size_obj hold the full
     * records; setting one pair does not update the other.
     */
    private String color_id;
    private String size_id;
    private Color color_obj;
    private Size size_obj;
    /**
     * colors and colors_sizes come from different keys, and nothing here checks that they match in
     * length or order.
     */
    private ArrayList<ColorSize> colors;
    private ArrayList<ColorSizeQuantity> colors_sizes;
    private ArrayList<Properties> properties;
    private String code;
    private String qr;
    private String code_customer;
    private String qr_customer;
    /**
     * These counters are plain ints set from JSON or by callers; nothing here increments them, so
     * a local change such as adding a comment must update comments or comments_count explicitly.
     */
    private int calls;
    private int chats;
    private int comments;
    private int comments_count;
    private int offers;
    private int offers_count;
    private int shops;
    private int viewers;
    /**
     * similar nests a whole page of products, each of which may carry its own similar page, so
     * serializing one Ads writes the full nested graph and every type in it must be Serializable.
     */
    private AdsResponse similar;

    /**
     * Gson calls this no-argument constructor when it builds an Ads from JSON and then sets the
     * fields it finds, so a default assigned here would survive for keys the payload leaves out.
     */
    public Ads() {
    }

    /**
     * Sets only id and name; everything else keeps the defaults of the no-argument constructor.
     */
    public Ads(int id, String name) {
        // Both values are stored with no check, so a null name or an id of 0 is kept as given.
        this.id = id;
        this.name = name;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Slider> getImages() {
        // A null result means no images key was read; an empty JSON array gives an empty list
        // instead.
        return images;
    }

    public void setImages(ArrayList<Slider> images) {
        this.images = images;
    }

    public int getNum_image() {
        return num_image;
    }

    public void setNum_image(int num_image) {
        this.num_image = num_image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCustomer_note() {
        return customer_note;
    }

    public void setCustomer_note(String customer_note) {
        this.customer_note = customer_note;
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

    public String getDelivery_error() {
        return delivery_error;
    }

    public void setDelivery_error(String delivery_error) {
        this.delivery_error = delivery_error;
    }

    public String getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(String expire_in) {
        this.expire_in = expire_in;
    }

    public String getOnline_for() {
        return online_for;
    }

    public void setOnline_for(String online_for) {
        this.online_for = online_for;
    }

    public String getOnline_for_hours() {
        return online_for_hours;
    }

    public void setOnline_for_hours(String online_for_hours) {
        this.online_for_hours = online_for_hours;
    }

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public int getIs_pinned() {
        return is_pinned;
    }

    public void setIs_pinned(int is_pinned) {
        this.is_pinned = is_pinned;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public boolean isIs_cart() {
        return is_cart;
    }

    public void setIs_cart(boolean is_cart) {
        this.is_cart = is_cart;
    }

    public int getCart_id() {
        return cart_id;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public City getRegion() {
        return region;
    }

    public void setRegion(City region) {
        this.region = region;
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

    public Customer getUser() {
        return user;
    }

    public void setUser(Customer user) {
        this.user = user;
    }

    public Customer getSeller() {
        return seller;
    }

    public void setSeller(Customer seller) {
        this.seller = seller;
    }

    public Customer getProfile() {
        return profile;
    }

    public void setProfile(Customer profile) {
        this.profile = profile;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public Stores getStore() {
        return store;
    }

    public void setStore(Stores store) {
        this.store = store;
    }

    public Package getPackage() {
        return package_;
    }

    public void setPackage(Package package_) {
        this.package_ = package_;
    }

    public String getColor_id() {
        return color_id;
    }

    public void setColor_id(String color_id) {
        this.color_id = color_id;
    }

    public String getSize_id() {
        return size_id;
    }

    public void setSize_id(String size_id) {
        this.size_id = size_id;
    }

    public Color getColor_obj() {
        return color_obj;
    }

    public void setColor_obj(Color color_obj) {
        this.color_obj = color_obj;
    }

    public Size getSize_obj() {
        return size_obj;
    }

    public void setSize_obj(Size size_obj) {
        this.size_obj = size_obj;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<ColorSize> getColors() {
        // A caller iterating this list must check for null first, since a product read without the
        // key leaves it unset.
        return colors;
    }

    public void setColors(ArrayList<ColorSize> colors) {
        this.colors = colors;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<ColorSizeQuantity> getColors_sizes() {
        return colors_sizes;
    }

    public void setColors_sizes(ArrayList<ColorSizeQuantity> colors_sizes) {
        this.colors_sizes = colors_sizes;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Properties> getProperties() {
        // This list is separate from the properties list of getCategory(); nothing copies entries
        // between them.
        return properties;
    }

    public void setProperties(ArrayList<Properties> properties) {
        this.properties = properties;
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

    public int getCalls() {
        return calls;
    }

    public void setCalls(int calls) {
        this.calls = calls;
    }

    public int getChats() {
        return chats;
    }

    public void setChats(int chats) {
        this.chats = chats;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getOffers() {
        return offers;
    }

    public void setOffers(int offers) {
        this.offers = offers;
    }

    public int getOffers_count() {
        return offers_count;
    }

    public void setOffers_count(int offers_count) {
        this.offers_count = offers_count;
    }

    public int getShops() {
        return shops;
    }

    public void setShops(int shops) {
        this.shops = shops;
    }

    public int getViewers() {
        return viewers;
    }

    public void setViewers(int viewers) {
        this.viewers = viewers;
    }

    /**
     * Similar products as a page: its getData() holds them. Null when the payload has none.
     */
    public AdsResponse getSimilar() {
        return similar;
    }

    /**
     * The page is stored as given, so passing null clears the similar products.
     */
    public void setSimilar(AdsResponse similar) {
        this.similar = similar;
    }
}
