/*
 * Declares, as a Retrofit service interface, the HTTP calls the app makes to its backend: sign-up
 * and login, profile, catalogue and search, cart and checkout, stores, offers and price offers,
 * chat, orders, reports, driver scans and addresses. Each method only describes a request, and
 * each returns an RxJava Observable typed to the class the response body is parsed into. GET
 * methods carry values in the query string, form-encoded POSTs carry them in the body, and
 * multipart POSTs send file parts beside text parts the caller wraps as RequestBody. Several
 * server paths are reached by more than one method, each sending a different subset of keys, so
 * the server can tell those operations apart only by which keys arrive. The token argument is
 * copied into the Authorization header exactly as given, with no prefix added.
 */
package com.zallatra.api.service;

import com.zallatra.data.response.APIsResponse;
import com.zallatra.data.response.AccountDetailsResponse;
import com.zallatra.data.response.AccountsResponse;
import com.zallatra.data.response.AddProductResponse;
import com.zallatra.data.response.AddressResponse;
import com.zallatra.data.response.AdsCountResponse;
import com.zallatra.data.response.AdsResp;
import com.zallatra.data.response.BalanceResponse;
import com.zallatra.data.response.BannerAdsResponse;
import com.zallatra.data.response.BestSellerResponse;
import com.zallatra.data.response.CalculationResponse;
import com.zallatra.data.response.CartCheckoutResp;
import com.zallatra.data.response.CartResponse;
import com.zallatra.data.response.CategoriesPackageResponse;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.data.response.ChatDetailsResponse;
import com.zallatra.data.response.ChatResponse;
import com.zallatra.data.response.ChatSendResponse;
import com.zallatra.data.response.CheckoutResponse;
import com.zallatra.data.response.CityResponse;
import com.zallatra.data.response.ColorsSizesResp;
import com.zallatra.data.response.CommentsResp;
import com.zallatra.data.response.CountriesResponse;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.data.response.DeleteReasonsResponse;
import com.zallatra.data.response.DriverLocationsResponse;
import com.zallatra.data.response.DriverOrderDetailsResponse;
import com.zallatra.data.response.DriverOrdersResponse;
import com.zallatra.data.response.FavouriteResponse;
import com.zallatra.data.response.FilterListResponse;
import com.zallatra.data.response.FollowingNewResponse;
import com.zallatra.data.response.FollowingResp;
import com.zallatra.data.response.HomeResponse;
import com.zallatra.data.response.LoginResponse;
import com.zallatra.data.response.NotificationsResponse;
import com.zallatra.data.response.OfferAddResponse;
import com.zallatra.data.response.OfferAdsResponse;
import com.zallatra.data.response.OfferDetailsResponse;
import com.zallatra.data.response.OfferResponse;
import com.zallatra.data.response.OffersCommentResponse;
import com.zallatra.data.response.OffersNotificationResponse;
import com.zallatra.data.response.OrdersResponse;
import com.zallatra.data.response.OrdersResponse2;
import com.zallatra.data.response.PackageResponse;
import com.zallatra.data.response.ProductDetailsResp;
import com.zallatra.data.response.ProductOfferReplyResponse;
import com.zallatra.data.response.ProductOfferResponse;
import com.zallatra.data.response.ProductsFilterResponse;
import com.zallatra.data.response.PropertiesResponse;
import com.zallatra.data.response.ReportProductOrderResponse;
import com.zallatra.data.response.ReportProductResponse;
import com.zallatra.data.response.RewardResponse;
import com.zallatra.data.response.RowItemsResponse;
import com.zallatra.data.response.SearchAutoResponse;
import com.zallatra.data.response.SearchRecentlyResponse;
import com.zallatra.data.response.SearchResponse;
import com.zallatra.data.response.SignUpResponse;
import com.zallatra.data.response.StoreBestSellerResponse;
import com.zallatra.data.response.StoreCommentsResp;
import com.zallatra.data.response.StoreDetailsResponse;
import com.zallatra.data.response.StoreOrderDetailsResponse;
import com.zallatra.data.response.StoreResponse;
import com.zallatra.data.response.StoresListResponse;
import com.zallatra.data.response.StoresResp;
import com.zallatra.data.response.TermsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.data.response.UserCountResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface Router {
    /**
     * Query values follow the fixed os pair in declaration order, so lang "en" and app_support 1
     * produce countries?os=android&lang=en&app_support=1. app_support is a primitive and is always
     * present; a null lang drops only that key, and a null token sends the request with no
     * Authorization header.
     */
    @GET("countries?os=android")
    Observable<CountriesResponse> getCountries(@Header("Authorization") String token,
                                               @Query("lang") String lang,@Query("app_support") int app_support);

    /**
     * Needs no Authorization header, and lang is the only caller value; with a null lang the
     * request is just terms?os=android.
     */
    @GET("terms?os=android")
    Observable<TermsResponse> getTerms(@Query("lang") String lang);

    /**
     * country_id is an int, so it is always sent and appears before lang in the query, as in
     * cities?os=android&country_id=5&lang=en for country 5 and "en".
     */
    @GET("cities?os=android")
    Observable<CityResponse> getCities(@Header("Authorization") String token,@Query("country_id") int country_id,
                                       @Query("lang") String lang);

    /**
     * Unlike most paths here, register holds no os query, so the platform and app version reach
     * the server only as the os and version parts. Every text value must be wrapped by the caller
     * into a RequestBody with its own media type, and Retrofit names each part from its
     * annotation. imageUpload is an unnamed MultipartBody.Part, so its form-data name and filename
     * come from how the caller built it; passing null sends the registration with no image part at
     * all.
     */
    @Multipart
    @POST("register")
    Observable<SignUpResponse> customerRegister(@Part("email") RequestBody email,
                                                @Part("password") RequestBody password,
                                                @Part("name") RequestBody name,
                                                @Part("s_name") RequestBody s_name,
                                                @Part("mobile") RequestBody mobile,
                                                @Part("gender") RequestBody gender,
                                                @Part("birth_date") RequestBody birth_date,
                                                @Part("country_code") RequestBody country_code,
                                                @Part("country_id") RequestBody country_id,
                                                @Part("os") RequestBody os,
                                                @Part("version") RequestBody version,
                                                @Part MultipartBody.Part imageUpload);

    /**
     * lang travels in the query while every other value goes in the form body. The
     * provider-specific ids and tokens are separate optional fields, so a caller can pass null for
     * those a provider does not use and they are left out of the body. gender is an int and
     * therefore always sent, and country_id is a String here, unlike the int used by
     * customerLogin.
     */
    @FormUrlEncoded
    @POST("social-login?os=android")
    Observable<SignUpResponse> customerLoginSocial(@Query("lang") String lang,
                                                   @Field("provider") String provider,
                                                   @Field("provider_id") String provider_id,
                                                   @Field("facebook_id") String facebook_id,
                                                   @Field("google_id") String google_id,
                                                   @Field("twitter_token") String twitter_token,
                                                   @Field("twitter_secret_token") String twitter_secret_token,
                                                   @Field("email") String email,
                                                   @Field("name") String name,
                                                   @Field("s_name") String s_name,
                                                   @Field("provider_image") String provider_image,
                                                   @Field("country_id") String country_id,
                                                   @Field("gender") int gender,
                                                   @Field("country_code") String country_code,
                                                   @Field("mobile") String mobile);

    /**
     * Sends no Authorization header, and lang goes in the form body rather than the query. user_id
     * and is_confirm are ints and always present, while random_activation and verification_code
     * are Strings that a caller may pass as null to omit.
     */
    @FormUrlEncoded
    @POST("active-account?os=android")
    Observable<CustomerResponse> activateAccountNew(@Field("user_id") int user_id,
                                                    @Field("is_confirm") int is_confirm,
                                                    @Field("random_activation") String random_activation,
                                                    @Field("verification_code") String verification_code,
                                                    @Field("lang") String lang);

    /**
     * Posts a single form field with no token; whatever string is passed in the parameter called
     * mobile is posted under the key email.
     */
    @FormUrlEncoded
    @POST("password/email?os=android")
    Observable<TokenResponse> customerForgetPassword(@Field("email") String mobile);

    /**
     * Both the old and the new password travel as plain form fields in the body, next to user_id
     * and lang, with the token as header.
     */
    @FormUrlEncoded
    @POST("profile/change_password?os=android")
    Observable<TokenResponse> customerChangePassword(@Header("Authorization") String token,
                                                     @Field("user_id") int user_id,
                                                     @Field("lang") String lang,
                                                     @Field("old_password") String old_password,
                                                     @Field("password") String password);

    /**
     * lang is a query value while email, password and country_id go in the form body; no
     * Authorization header is sent because the call is made before a token exists on this path.
     */
    @FormUrlEncoded
    @POST("login?os=android")
    Observable<LoginResponse> customerLogin(@Query("lang") String lang,
                                            @Field("email") String email,
                                            @Field("password") String password,
                                            @Field("country_id") int country_id);

    /**
     * Widest of the three methods that post to products/filter. Each list-like filter (cities,
     * regions, categories, properties, sizes, colors, users, stores) is one String, so multiple
     * selections must already be joined by the caller into the format the server expects, and a
     * null filter drops its key. min_price, max_price and is_online are Strings as well, while
     * seller_type and page are ints and always sent, page 1 giving the field page=1.
     */
    @FormUrlEncoded
    @POST("products/filter?os=android")
    Observable<ProductsFilterResponse> getProductsList(
            @Header("Authorization") String token,
            @Field("logged_id") int logged_id,
            @Field("user_id") int user_id,
            @Field("country_id") int country_id,
            @Field("cities") String cities,
            @Field("regions") String regions,
            @Field("categories") String categories,
            @Field("properties") String properties,
            @Field("sizes") String sizes,
            @Field("colors") String colors,
            @Field("users") String users,
            @Field("stores") String stores,
            @Field("min_price") String min_price,
            @Field("max_price") String max_price,
            @Field("keyword") String keyword,
            @Field("lang") String lang,
            @Field("is_online") String is_online,
            @Field("seller_type") int seller_type,
            @Field("page") int page);

    /**
     * Posts to products/filter with only the location filters, lang, is_online and page; it sends
     * no category, property, size, colour, price, keyword or seller_type keys, so the server
     * filters on fewer criteria than with getProductsList.
     */
    @FormUrlEncoded
    @POST("products/filter?os=android")
    Observable<ProductsFilterResponse> getProductsListOnline(
            @Header("Authorization") String token,
            @Field("logged_id") int logged_id,
            @Field("user_id") int user_id,
            @Field("country_id") int country_id,
            @Field("cities") String cities,
            @Field("regions") String regions,
            @Field("lang") String lang,
            @Field("is_online") String is_online,
            @Field("page") int page);

    /**
     * Posts to products/filter with no Authorization header and no logged_id, user_id, cities,
     * regions or users fields, so the request names no user; the catalogue filters, price range,
     * keyword, seller_type and page are sent as in getProductsList.
     */
    @FormUrlEncoded
    @POST("products/filter?os=android")
    Observable<ProductsFilterResponse> filterProductsList(
            @Field("country_id") int country_id,
            @Field("categories") String categories,
            @Field("properties") String properties,
            @Field("sizes") String sizes,
            @Field("colors") String colors,
            @Field("stores") String stores,
            @Field("min_price") String min_price,
            @Field("max_price") String max_price,
            @Field("keyword") String keyword,
            @Field("lang") String lang,
            @Field("is_online") String is_online,
            @Field("seller_type") int seller_type,
            @Field("page") int page);

    /**
     * Takes country and language as query values and the token as header; the parsed
     * BannerAdsResponse is the only result.
     */
    @GET("ads?os=android")
    Observable<BannerAdsResponse> getBanner(@Header("Authorization") String token,@Query("country_id") int country_id, @Query("lang") String lang);

    /**
     * categories is one String query value that Retrofit URL-encodes, so any separator characters
     * the caller uses reach the server encoded inside a single categories key.
     */
    @GET("category/data?os=android")
    Observable<FilterListResponse> getListByCategory(@Query("lang") String lang,
                                                     @Query("country_id") int country_id,
                                                     @Query("categories") String categories);

    /**
     * The Java parameter named categories is sent under the query key category_id; only one String
     * is passed, so the value holds whatever the caller joined into it.
     */
    @GET("category/properties?os=android")
    Observable<PropertiesResponse> getPropertiesByCategory(@Query("lang") String lang,
                                                           @Query("country_id") int country_id,
                                                           @Query("category_id") String categories);
    /**
     * The query order follows the parameters, giving
     * colors_sizes?os=android&lang=..&category_id=..&country_id=.., and category_id is a String
     * that may be null to omit.
     */
    @GET("colors_sizes?os=android")
    Observable<ColorsSizesResp> getColorsSizes(@Query("lang") String lang,
                                                     @Query("category_id") String category_id,
                                               @Query("country_id") int country_id);

    /**
     * country_id is a String here, so a null leaves it out, while ip is an int and is always sent;
     * the result is parsed into RowItemsResponse.
     */
    @GET("rows?os=android")
    Observable<RowItemsResponse> getHomeRow(@Query("country_id") String country_id,@Query("ip") int ip, @Query("lang") String lang);

    /**
     * is_online is a String query value placed first after os; country_id is an int and always
     * sent, and no Authorization header is attached.
     */
    @GET("parent_sub_categories?os=android")
    Observable<CategoriesResponse> getCategories_SubCategory(@Query("is_online") String is_online,@Query("country_id") int country_id,@Query("lang") String lang);

    /**
     * Anonymous GET with only country and language; the response shares the CategoriesResponse
     * type with several other category calls.
     */
    @GET("stores_categories?os=android")
    Observable<CategoriesResponse> getCategoriesHomeList(@Query("country_id") int country_id,@Query("lang") String lang);

    /**
     * Shares the list_categories path with getCategoriesListStore but sends no store_id, so only
     * the country and language narrow the result.
     */
    @GET("list_categories?os=android")
    Observable<CategoriesResponse> getCategoriesList(@Query("country_id") int country_id,@Query("lang") String lang);

    /**
     * Adds a store_id String to the list_categories request; passing null for it produces exactly
     * the same request as getCategoriesList.
     */
    @GET("list_categories?os=android")
    Observable<CategoriesResponse> getCategoriesListStore(@Query("country_id") int country_id,@Query("store_id") String store_id,@Query("lang") String lang);

    /**
     * Anonymous GET of home-categories; the result is parsed into CategoriesResponse like the
     * other category lists.
     */
    @GET("home-categories?os=android")
    Observable<CategoriesResponse> getHomeAllAdsList(@Query("country_id") int country_id,@Query("lang") String lang);

    /**
     * Anonymous GET of the home data, keyed only by country and language, returning HomeResponse.
     */
    @GET("home?os=android")
    Observable<HomeResponse> getHome(@Query("country_id") int country_id, @Query("lang") String lang);

    /**
     * The query keys appear in the order lang, country_id, category_id, and category_id is a
     * String that may be null to omit.
     */
    @GET("sub_categories?os=android")
    Observable<CategoriesResponse> getSubCategoriesList(@Query("lang") String lang,@Query("country_id") int country_id,@Query("category_id") String category_id);

    /**
     * cities and regions are single String query values, so several selections must be joined by
     * the caller; the token goes in the header as given.
     */
    @GET("online_categories?os=android")
    Observable<CategoriesResponse> getBuyOnlineList(@Header("Authorization") String token,@Query("country_id") int country_id,
                                                    @Query("cities") String cities,@Query("regions") String regions,
                                                    @Query("lang") String lang);

    /**
     * Fetches the inbox with a form-encoded POST rather than a GET, so logged_id, user_id, lang,
     * country_id and page travel in the body; page is an int and always present.
     */
    @FormUrlEncoded
    @POST("inbox?os=android")
    Observable<ChatResponse> getChatList(@Header("Authorization") String token,@Field("logged_id") int logged_id,
                                         @Field("user_id") int user_id,@Field("lang") String lang,
                                         @Field("country_id") int country_id,@Field("page") int page);

    /**
     * Posts to chats/delete with the same identifying fields as getChatList minus page; the result
     * is only a TokenResponse.
     */
    @FormUrlEncoded
    @POST("chats/delete?os=android")
    Observable<TokenResponse> clearChat(@Header("Authorization") String token,
                                        @Field("logged_id") int logged_id,
                                        @Field("user_id") int user_id,
                                        @Field("lang") String lang,
                                        @Field("country_id") int country_id);

    /**
     * Posts to calc_delivery and parses the answer as a CheckoutResponse. address_id and is_fast
     * are ints and always sent, while coupon and points are Strings that may be null so the body
     * carries no coupon or points key at all.
     */
    @FormUrlEncoded
    @POST("calc_delivery?os=android")
    Observable<CheckoutResponse> cartWithFeesList(@Header("Authorization") String token,
                                                  @Field("user_id") int user_id,
                                                  @Field("country_id") int country_id,
                                                  @Field("address_id") int address_id,
                                                  @Field("is_fast") int is_fast,
                                                  @Field("coupon") String coupon,
                                                  @Field("points") String points,
                                                  @Field("lang") String lang);

    /**
     * user_id is a String here, unlike most calls, so a null leaves it out; device_token and
     * device_type go in the body alongside lang and country_id.
     */
    @FormUrlEncoded
    @POST("logout?os=android")
    Observable<TokenResponse> logout(@Header("Authorization") String token,@Field("lang") String lang,
                                     @Field("device_token") String device_token,
                                     @Field("device_type") String device_type,
                                     @Field("user_id") String user_id,
                                     @Field("country_id") int country_id);

    /**
     * Sends exactly the same field set as logout and differs only in posting to delete_user.
     */
    @FormUrlEncoded
    @POST("delete_user?os=android")
    Observable<TokenResponse> deleteUser(@Header("Authorization") String token,@Field("lang") String lang,
                                         @Field("device_token") String device_token,
                                         @Field("device_type") String device_type,
                                         @Field("user_id") String user_id,
                                         @Field("country_id") int country_id);

    /**
     * Posts to profile/upgrade with account_id and payment_type as ints, so all identifiers are
     * always present in the body.
     */
    @FormUrlEncoded
    @POST("profile/upgrade?os=android")
    Observable<TokenResponse> subscribeAccount(@Header("Authorization") String token,
                                               @Field("user_id") int user_id,
                                               @Field("account_id") int account_id,
                                               @Field("country_id") int country_id,
                                               @Field("payment_type") int payment_type,
                                               @Field("lang") String lang);

    /**
     * Posts to profile/charge with balance_id and payment_type as ints; lang precedes country_id
     * in the body, the reverse of subscribeAccount.
     */
    @FormUrlEncoded
    @POST("profile/charge?os=android")
    Observable<TokenResponse> subscribeBalance(@Header("Authorization") String token,
                                               @Field("user_id") int user_id,
                                               @Field("balance_id") int balance_id,
                                               @Field("payment_type") int payment_type,
                                               @Field("lang") String lang,
                                               @Field("country_id") int country_id);

    /**
     * Largest form body in the interface: address, payment type and the is_fast int are always
     * sent, while date, from_time, to_time, names, mobile, total_delivery, coupon, points,
     * user_comment, lang, os and version are Strings that may be null to omit. The date and time
     * strings are posted as given, so the caller must already format them; os is sent in the body
     * as well as in the fixed query.
     */
    @FormUrlEncoded
    @POST("checkout?os=android")
    Observable<CartCheckoutResp> checkout(@Header("Authorization") String token,
                                          @Field("user_id") int user_id,
                                          @Field("country_id") int country_id,
                                          @Field("address_id") int address_id,
                                          @Field("payment_type") int payment_type,
                                          @Field("is_fast") int is_fast,
                                          @Field("date") String date,
                                          @Field("from_time") String from_time,
                                          @Field("to_time") String to_time,
                                          @Field("f_name") String f_name,
                                          @Field("s_name") String s_name,
                                          @Field("mobile") String mobile,
                                          @Field("total_delivery") String total_delivery,
                                          @Field("coupon") String coupon,
                                          @Field("points") String points,
                                          @Field("user_comment") String user_comment,
                                          @Field("lang") String lang,
                                          @Field("os") String os,
                                          @Field("version") String version);

    /**
     * Sends no Authorization header and no user_id; the products to price are given in the single
     * products String instead, next to country_id and lang, and the reply is a CartResponse like
     * cartList.
     */
    @FormUrlEncoded
    @POST("cart/offline?os=android")
    Observable<CartResponse> cartListOffline(@Field("country_id") int country_id,
                                             @Field("lang") String lang,
                                             @Field("products") String products);

    /**
     * GET with user_id, country_id and lang as query values after os; the token header is what the
     * request carries to identify the caller besides user_id.
     */
    @GET("cart?os=android")
    Observable<CartResponse> cartList(@Header("Authorization") String token,@Query("user_id") int user_id,@Query("country_id") int country_id,@Query("lang") String lang);

    /**
     * quantity, product_id and user_id are ints and always sent, while color_id, size_id and note
     * are Strings that may be null so an item without a colour or size posts no key for it.
     */
    @FormUrlEncoded
    @POST("cart/add?os=android")
    Observable<TokenResponse> cartAdd(@Header("Authorization") String token,@Field("user_id") int user_id,@Field("product_id") int product_id,@Field("country_id") int country_id,
                                      @Field("quantity") int quantity,@Field("color_id") String color_id,@Field("size_id") String size_id,@Field("note") String note,@Field("lang") String lang);

    /**
     * Adds several items in one post: the products String carries all of them, so its content must
     * already be encoded by the caller in the server's format.
     */
    @FormUrlEncoded
    @POST("cart/add-bulk?os=android")
    Observable<TokenResponse> cartAddBulk(@Header("Authorization") String token,@Field("user_id") int user_id,@Field("country_id") int country_id,
                                      @Field("products") String products,@Field("lang") String lang);

    /**
     * Posts the products String to cart/delete-bulk with user_id and country_id; no lang field is
     * sent, unlike cartDelete.
     */
    @FormUrlEncoded
    @POST("cart/delete-bulk?os=android")
    Observable<TokenResponse> cartDeleteBulk(@Header("Authorization") String token,@Field("user_id") int user_id,
                                          @Field("products") String products,@Field("country_id") int country_id);

    /**
     * Removes one cart line by its int cart_id, sent together with user_id, lang and country_id.
     */
    @FormUrlEncoded
    @POST("cart/delete?os=android")
    Observable<TokenResponse> cartDelete(@Header("Authorization") String token,@Field("user_id") int user_id,@Field("cart_id") int cart_id,@Field("lang") String lang,@Field("country_id") int country_id);

    /**
     * Identifies the line only by cart_id and sends the new quantity as an int; no user_id field
     * is included.
     */
    @FormUrlEncoded
    @POST("cart/edit?os=android")
    Observable<TokenResponse> cartEdit(@Header("Authorization") String token,@Field("cart_id") int cart_id,@Field("quantity") int quantity,@Field("lang") String lang,@Field("country_id") int country_id);

    /**
     * cart/clear holds no os query in its path, so os reaches the server only through the os form
     * field the caller supplies.
     */
    @FormUrlEncoded
    @POST("cart/clear")
    Observable<TokenResponse> cartClear(@Header("Authorization") String token,@Field("user_id") int user_id,@Field("os") String os,@Field("lang") String lang,@Field("country_id") int country_id);

    /**
     * One of three methods hitting the stores path. category_id is an int and always present,
     * while city_id and region_id are Strings that may be null to omit.
     */
    @GET("stores?os=android")
    Observable<StoreResponse> getAllStoreList(@Header("Authorization") String token,
                                              @Query("user_id") int user_id,
                                              @Query("logged_id") int logged_id,
                                              @Query("category_id") int category_id,
                                              @Query("city_id") String city_id,
                                              @Query("region_id") String region_id,
                                              @Query("country_id") int country_id,
                                              @Query("lang") String lang);

    /**
     * Same stores path and keys as getAllStoreList but with coordinates instead of city and
     * region; the longitude goes under the query key long. Doubles become text through
     * String.valueOf, so 30.5 is sent as 30.5 and 0.0001 as 1.0E-4.
     */
    @GET("stores?os=android")
    Observable<StoreResponse> getAllStoreListNearby(@Header("Authorization") String token,
                                              @Query("user_id") int user_id,
                                              @Query("logged_id") int logged_id,
                                              @Query("category_id") int category_id,
                                              @Query("lat") double lat,
                                              @Query("long") double lon,
                                              @Query("country_id") int country_id,
                                              @Query("lang") String lang);

    /**
     * Smallest shape for the stores path, sending only category, country and language, and parsing
     * into StoresResp rather than StoreResponse.
     */
    @GET("stores?os=android")
    Observable<StoresResp> getStores(@Header("Authorization") String token,
                                     @Query("category_id") int category_id,
                                     @Query("country_id") int country_id,
                                     @Query("lang") String lang);

    /**
     * Paged GET: page is an int query value placed before lang and country_id.
     */
    @GET("driver/locations?os=android")
    Observable<DriverLocationsResponse> getDriverLocation(@Header("Authorization") String token,@Query("page") int page,@Query("lang") String lang,
                                                      @Query("country_id") int country_id);

    /**
     * Posts a driver location with coordinates as doubles, converted with String.valueOf, and a
     * free-text address String.
     */
    @FormUrlEncoded
    @POST("driver/add/location?os=android")
    Observable<TokenResponse> addDriverLocation(@Header("Authorization") String token,
                                                @Field("id") int id,
                                                @Field("latitude") double latitude,
                                                @Field("longitude") double longitude,
                                                @Field("address") String address,
                                                @Field("country_id") int country_id);

    /**
     * Same shape as addDriverLocation minus the address field, sent to driver/update-location.
     */
    @FormUrlEncoded
    @POST("driver/update-location?os=android")
    Observable<TokenResponse> updateDriverLocation(@Header("Authorization") String token,
                                                   @Field("id") int id,
                                                   @Field("latitude") double latitude,
                                                   @Field("longitude") double longitude,
                                                   @Field("country_id") int country_id);

    /**
     * GET keyed by driver_id, lang and country_id, returning a CalculationResponse.
     */
    @GET("driver/calculator?os=android")
    Observable<CalculationResponse> driverCalculation(@Header("Authorization") String token,
                                                      @Query("driver_id") int driver_id,
                                                      @Query("lang") String lang,
                                                      @Query("country_id") int country_id);

    /**
     * Paged GET of a driver's orders; driver_id and page are ints and always sent.
     */
    @GET("driver/orders?os=android")
    Observable<DriverOrdersResponse> driverOrdersLists(@Header("Authorization") String token,
                                                       @Query("driver_id") int driver_id,
                                                       @Query("lang") String lang,
                                                       @Query("page") int page,
                                                       @Query("country_id") int country_id);

    /**
     * The search text goes under the query key key_word, with an underscore, unlike the keyword
     * key used by getSearchList; type is an int and always sent.
     */
    @GET("auto_complete?os=android")
    Observable<SearchAutoResponse> getAutoSearch(@Header("Authorization") String token,
                                                 @Query("logged_id") int logged_id,
                                                 @Query("country_id") int country_id,
                                                 @Query("type") int type,
                                                 @Query("key_word") String key_word,
                                                 @Query("lang") String lang);

    /**
     * Every filter is a query value: sort, type, page and the ids are ints and always present,
     * while keyword, cities, regions, categories and the two price bounds are Strings that may be
     * null to omit.
     */
    @GET("search?os=android")
    Observable<SearchResponse> getSearchList(@Header("Authorization") String token,
                                             @Query("logged_id") int logged_id,
                                             @Query("user_id") int user_id,
                                             @Query("country_id") int country_id,
                                             @Query("keyword") String keyword,
                                             @Query("page") int page,
                                             @Query("cities") String cities,
                                             @Query("regions") String regions,
                                             @Query("categories") String categories,
                                             @Query("min_price") String min_price,
                                             @Query("max_price") String max_price,
                                             @Query("sort") int sort,
                                             @Query("type") int type,
                                             @Query("lang") String lang);
    /**
     * GET of recently viewed items keyed by logged_id, country_id and lang, with no paging value.
     */
    @GET("recently_view?os=android")
    Observable<SearchRecentlyResponse> getSearchRecentlyList(@Header("Authorization") String token,
                                                             @Query("logged_id") int logged_id,
                                                             @Query("country_id") int country_id,
                                                             @Query("lang") String lang);

    /**
     * GET of the user's stores with user_id and logged_id as separate int query values.
     */
    @GET("user/stores?os=android")
    Observable<StoresListResponse> getMyStoreList(@Header("Authorization") String token,
                                                  @Query("user_id") int user_id,
                                                  @Query("logged_id") int logged_id,
                                                  @Query("country_id") int country_id,
                                                  @Query("lang") String lang);



    /**
     * Multipart create in which latitude and longitude are RequestBody parts, so the caller must
     * turn coordinates into text before wrapping them. image1 and image2 carry their own part
     * names and filenames, and a null image is left out of the body.
     */
    @Multipart
    @POST("store/create?os=android")
    Observable<TokenResponse> addStore(@Header("Authorization") String token,
                                       @Part("user_id") RequestBody user_id,
                                       @Part("logged_id") RequestBody logged_id,
                                       @Part("country_id") RequestBody country_id,
                                       @Part("city_id") RequestBody city_id,
                                       @Part("region_id") RequestBody region_id,
                                       @Part("categories") RequestBody categories,
                                       @Part("address") RequestBody address,
                                       @Part("latitude") RequestBody latitude,
                                       @Part("longitude") RequestBody longitude,
                                       @Part("mobile") RequestBody mobile,
                                       @Part("en_name") RequestBody en_name,
                                       @Part("ar_name") RequestBody ar_name,
                                       @Part("en_desc") RequestBody en_desc,
                                       @Part("ar_desc") RequestBody ar_desc,
                                       @Part("facebook") RequestBody facebook,
                                       @Part("twitter") RequestBody twitter,
                                       @Part("instagram") RequestBody instagram,
                                       @Part("youtube") RequestBody youtube,
                                       @Part MultipartBody.Part image1,
                                       @Part MultipartBody.Part image2);

    /**
     * Same text parts as addStore plus store_id and without image parts, posted to store/edit; a
     * null RequestBody leaves that part out.
     */
    @Multipart
    @POST("store/edit?os=android")
    Observable<TokenResponse> editStore(@Header("Authorization") String token,
                                       @Part("user_id") RequestBody user_id,
                                       @Part("logged_id") RequestBody logged_id,
                                       @Part("store_id") RequestBody store_id,
                                       @Part("country_id") RequestBody country_id,
                                       @Part("city_id") RequestBody city_id,
                                       @Part("region_id") RequestBody region_id,
                                       @Part("categories") RequestBody categories,
                                       @Part("address") RequestBody address,
                                       @Part("latitude") RequestBody latitude,
                                       @Part("longitude") RequestBody longitude,
                                       @Part("mobile") RequestBody mobile,
                                       @Part("en_name") RequestBody en_name,
                                       @Part("ar_name") RequestBody ar_name,
                                       @Part("en_desc") RequestBody en_desc,
                                       @Part("ar_desc") RequestBody ar_desc,
                                       @Part("facebook") RequestBody facebook,
                                       @Part("twitter") RequestBody twitter,
                                       @Part("instagram") RequestBody instagram,
                                       @Part("youtube") RequestBody youtube);

    /**
     * Multipart post to store/edit with only the identifying parts and one image; the server sees
     * which image it is only through the name inside the MultipartBody.Part the caller builds.
     */
    @Multipart
    @POST("store/edit?os=android")
    Observable<TokenResponse> editStoreImage(@Header("Authorization") String token,
                                        @Part("user_id") RequestBody user_id,
                                        @Part("logged_id") RequestBody logged_id,
                                        @Part("store_id") RequestBody store_id,
                                        @Part("country_id") RequestBody country_id,
                                        @Part MultipartBody.Part image);

    /**
     * Same signature and path as editStoreImage; the two requests differ only through the
     * form-data name and filename the caller puts into the MultipartBody.Part.
     */
    @Multipart
    @POST("store/edit?os=android")
    Observable<TokenResponse> editStoreBackground(@Header("Authorization") String token,
                                             @Part("user_id") RequestBody user_id,
                                             @Part("logged_id") RequestBody logged_id,
                                             @Part("store_id") RequestBody store_id,
                                             @Part("country_id") RequestBody country_id,
                                             @Part MultipartBody.Part image);

    /**
     * Form-encoded post to the same store/edit path, carrying only ids and coordinates; the
     * doubles are sent as text via String.valueOf.
     */
    @FormUrlEncoded
    @POST("store/edit?os=android")
    Observable<TokenResponse> editStoreLocation(@Header("Authorization") String token,
                                      @Field("user_id") int user_id,
                                      @Field("logged_id") int logged_id,
                                      @Field("store_id") int store_id,
                                      @Field("latitude") double latitude,
                                      @Field("longitude") double longitude,
                                      @Field("country_id") int country_id);

    /**
     * Like editStoreLocation but adds an address String, which may be null to omit.
     */
    @FormUrlEncoded
    @POST("store/edit?os=android")
    Observable<TokenResponse> editStoreLocationAddress(@Header("Authorization") String token,
                                      @Field("user_id") int user_id,
                                      @Field("logged_id") int logged_id,
                                      @Field("store_id") int store_id,
                                      @Field("address") String address,
                                      @Field("latitude") double latitude,
                                      @Field("longitude") double longitude,
                                      @Field("country_id") int country_id);

    /**
     * Form-encoded store/edit carrying city_id and region_id as Strings beside the int ids.
     */
    @FormUrlEncoded
    @POST("store/edit?os=android")
    Observable<TokenResponse> editStoreCity(@Header("Authorization") String token,
                                                    @Field("user_id") int user_id,
                                                    @Field("logged_id") int logged_id,
                                                    @Field("store_id") int store_id,
                                                    @Field("city_id") String city_id,
                                                    @Field("region_id") String region_id,
                                                    @Field("country_id") int country_id);

    /**
     * Like editStoreCity but adds an address String to the same store/edit body.
     */
    @FormUrlEncoded
    @POST("store/edit?os=android")
    Observable<TokenResponse> editStoreCityAddress(@Header("Authorization") String token,
                                            @Field("user_id") int user_id,
                                            @Field("logged_id") int logged_id,
                                            @Field("store_id") int store_id,
                                            @Field("address") String address,
                                            @Field("city_id") String city_id,
                                            @Field("region_id") String region_id,
                                            @Field("country_id") int country_id);

    /**
     * Shares store/rate with storeRate and adds the comment field. rate is a float turned into
     * text, so 4.5f is sent as 4.5 and 4f as 4.0.
     */
    @FormUrlEncoded
    @POST("store/rate?os=android")
    Observable<TokenResponse> storeComment(@Header("Authorization") String token,
                                           @Field("logged_id") int logged_id,
                                           @Field("user_id") int user_id,
                                           @Field("store_id") int store_id,
                                           @Field("comment") String comment,
                                           @Field("rate") float rate,
                                           @Field("lang") String lang,
                                           @Field("country_id") int country_id);

    /**
     * Posts the store id with the caller's logged_id and user_id plus lang and country_id to
     * store/delete.
     */
    @FormUrlEncoded
    @POST("store/delete?os=android")
    Observable<TokenResponse> storeDelete(@Header("Authorization") String token,
                                          @Field("logged_id") int logged_id,
                                          @Field("user_id") int user_id,
                                          @Field("store_id") int store_id,
                                          @Field("lang") String lang,
                                          @Field("country_id") int country_id);

    /**
     * Same fields as storeDelete posted to store/delete_rate; no rate or comment id is sent.
     */
    @FormUrlEncoded
    @POST("store/delete_rate?os=android")
    Observable<TokenResponse> storeDeleteComment(@Header("Authorization") String token,
                                                 @Field("logged_id") int logged_id,
                                                 @Field("user_id") int user_id,
                                                 @Field("store_id") int store_id,
                                                 @Field("lang") String lang,
                                                 @Field("country_id") int country_id);

    /**
     * Same fields as storeDelete posted to store/follow.
     */
    @FormUrlEncoded
    @POST("store/follow?os=android")
    Observable<TokenResponse> storeFollow(@Header("Authorization") String token,
                                          @Field("logged_id") int logged_id,
                                          @Field("user_id") int user_id,
                                          @Field("store_id") int store_id,
                                          @Field("lang") String lang,
                                          @Field("country_id") int country_id);

    /**
     * Posts to store/rate without a comment field; the float rate is sent as text, 3f giving 3.0.
     */
    @FormUrlEncoded
    @POST("store/rate?os=android")
    Observable<TokenResponse> storeRate(@Header("Authorization") String token,
                                        @Field("logged_id") int logged_id,
                                        @Field("user_id") int user_id,
                                        @Field("store_id") int store_id,
                                        @Field("rate") float rate,
                                        @Field("lang") String lang,
                                        @Field("country_id") int country_id);


    /**
     * No user_id or logged_id field is sent; the body carries only follower_id, lang and
     * country_id, with the token in the header.
     */
    @FormUrlEncoded
    @POST("user/follow?os=android")
    Observable<TokenResponse> follow_unfollow(@Header("Authorization") String token,
                                          @Field("follower_id") int follower_id,@Field("lang") String lang,
                                              @Field("country_id") int country_id);

    /**
     * GET of followings parsed into FollowingResp, while the followers and block-list calls parse
     * into FollowingNewResponse.
     */
    @GET("profile/followings?os=android")
    Observable<FollowingResp> getFollowingList(@Header("Authorization") String token,
                                                     @Query("logged_id") int logged_id,
                                                     @Query("user_id") int user_id,
                                                     @Query("lang") String lang,
                                               @Query("country_id") int country_id);

    /**
     * Same query keys as getFollowingList, sent to profile/followers and parsed into
     * FollowingNewResponse.
     */
    @GET("profile/followers?os=android")
    Observable<FollowingNewResponse> getFollowersList(@Header("Authorization") String token,
                                                      @Query("logged_id") int logged_id,
                                                   @Query("user_id") int user_id,
                                                   @Query("lang") String lang,
                                                      @Query("country_id") int country_id);

    /**
     * Same query keys as getFollowersList, sent to user/block_list.
     */
    @GET("user/block_list?os=android")
    Observable<FollowingNewResponse> getBlockList(@Header("Authorization") String token,
                                                      @Query("logged_id") int logged_id,
                                                      @Query("user_id") int user_id,
                                                      @Query("lang") String lang,
                                                  @Query("country_id") int country_id);

    /**
     * blocked_id is a String, so a null leaves the key out, while the other ids are ints and
     * always sent.
     */
    @FormUrlEncoded
    @POST("user/block?os=android")
    Observable<TokenResponse> blockUser(@Header("Authorization") String token,
                                        @Field("logged_id") int logged_id,
                                        @Field("user_id") int user_id,
                                        @Field("blocked_id") String blocked_id,
                                        @Field("lang") String lang,
                                        @Field("country_id") int country_id);

    /**
     * Multipart so an image can ride along with the text; a null image drops the file part. Every
     * other value, including lang and country_id, must be wrapped by the caller in a RequestBody,
     * and a null body is omitted.
     */
    @Multipart
    @POST("send?os=android")
    Observable<ChatSendResponse> sendChatMessage(@Header("Authorization") String token,
                                                 @Part("sender_id") RequestBody sender_id,
                                                 @Part("receiver_id") RequestBody receiver_id,
                                                 @Part("product_id") RequestBody product_id,
                                                 @Part("store_id") RequestBody store_id,
                                                 @Part("message") RequestBody message,
                                                 @Part("lang") RequestBody lang,
                                                 @Part("is_company") RequestBody is_company,
                                                 @Part("country_id") RequestBody country_id,
                                                 @Part MultipartBody.Part image);

    /**
     * Sends the same part names as sendChatMessage to the same path; Retrofit writes parts in
     * parameter order, so here message, lang and is_company come before product_id and store_id.
     */
    @Multipart
    @POST("send?os=android")
    Observable<ChatSendResponse> sendChatMessageAdmin(@Header("Authorization") String token,
                                                      @Part("sender_id") RequestBody sender_id,
                                                   @Part("receiver_id") RequestBody receiver_id,
                                                   @Part("message") RequestBody message,
                                                   @Part("lang") RequestBody lang,
                                                      @Part("is_company") RequestBody is_company,
                                                      @Part("product_id") RequestBody product_id,
                                                      @Part("store_id") RequestBody store_id,
                                                   @Part("country_id") RequestBody country_id,
                                                   @Part MultipartBody.Part image);


    /**
     * Form post to chat with user_id, product_id and store_id as Strings that may be null to omit;
     * page and is_company are ints and always present.
     */
    @FormUrlEncoded
    @POST("chat?os=android")
    Observable<ChatDetailsResponse> getChatMessage(@Header("Authorization") String token,@Field("user_id") String user_id,@Field("product_id") String product_id,
                                            @Field("store_id") String store_id,
                                            @Field("lang") String lang,@Field("page") int page,
                                            @Field("is_company") int is_company,
                                            @Field("country_id") int country_id);

    /**
     * Same chat path as getChatMessage but with no product_id or store_id fields in the body.
     */
    @FormUrlEncoded
    @POST("chat?os=android")
    Observable<ChatDetailsResponse> getChatMessageAdmin(@Header("Authorization") String token,
                                                   @Field("user_id") String user_id,
                                                   @Field("lang") String lang,
                                                   @Field("page") int page,
                                                        @Field("is_company") int is_company,
                                                        @Field("country_id") int country_id);

    /**
     * user_id is a String here while logged_id is an int; is_company is always sent.
     */
    @FormUrlEncoded
    @POST("chat/delete?os=android")
    Observable<TokenResponse> deleteChat(@Header("Authorization") String token,
                                        @Field("logged_id") int logged_id,
                                        @Field("user_id") String user_id,
                                        @Field("lang") String lang,
                                        @Field("is_company") int is_company,
                                        @Field("country_id") int country_id);

    /**
     * Deletes one message by its int message_id; all ids and is_company are ints and always sent.
     */
    @FormUrlEncoded
    @POST("message/delete?os=android")
    Observable<TokenResponse> deleteChatMessage(@Header("Authorization") String token,
                                         @Field("logged_id") int  logged_id,
                                         @Field("user_id") int  user_id,
                                         @Field("message_id") int  message_id,
                                         @Field("lang") String lang,
                                         @Field("is_company") int is_company,
                                         @Field("country_id") int country_id);

    /**
     * is_driver=0 is fixed in the path query, so the caller cannot change it; driverOrdersDetails
     * posts to the same path with is_driver=1 and driver_id instead of user_id.
     */
    @FormUrlEncoded
    @POST("order/details?os=android&is_driver=0")
    Observable<DriverOrderDetailsResponse> userOrdersDetails(@Header("Authorization") String token,
                                                             @Field("user_id") int user_id,
                                                             @Field("order_id") String order_id,
                                                             @Field("lang") String lang,
                                                             @Field("country_id") int country_id);

    /**
     * Differs from userOrdersDetails by the fixed is_driver=1 in the path and by sending driver_id
     * instead of user_id.
     */
    @FormUrlEncoded
    @POST("order/details?os=android&is_driver=1")
    Observable<DriverOrderDetailsResponse> driverOrdersDetails(@Header("Authorization") String token,
                                                             @Field("driver_id") int driver_id,
                                                             @Field("order_id") String order_id,
                                                             @Field("lang") String lang,
                                                               @Field("country_id") int country_id);

    /**
     * action is an int posted as given with an optional comment String; the meaning of each action
     * code is not defined in this interface.
     */
    @FormUrlEncoded
    @POST("order/action?os=android")
    Observable<TokenResponse> changeProductStatus(@Header("Authorization") String token,
                                                  @Field("cart_id") int cart_id,
                                                  @Field("action") int action,
                                                  @Field("comment") String comment,
                                                  @Field("lang") String lang,
                                                  @Field("country_id") int country_id);

    /**
     * Deletes by the int id with logged_id and user_id, posted to offers/comment/delete.
     */
    @FormUrlEncoded
    @POST("offers/comment/delete?os=android")
    Observable<TokenResponse> deleteOfferComment(@Header("Authorization") String token,
                                            @Field("id") int  id ,@Field("logged_id") int  logged_id,
                                                    @Field("user_id") int user_id,
                                                    @Field("lang") String lang,
                                                    @Field("country_id") int country_id);

    /**
     * Same fields as deleteOfferComment posted to product/delete_comment.
     */
    @FormUrlEncoded
    @POST("product/delete_comment?os=android")
    Observable<TokenResponse> deleteProductComment(@Header("Authorization") String token,
                                                 @Field("id") int  id ,@Field("logged_id") int  logged_id,
                                                 @Field("user_id") int user_id,
                                                 @Field("lang") String lang,
                                                   @Field("country_id") int country_id);

    /**
     * Multipart report in which order_id, comment and the ids are RequestBody parts and the image
     * part may be null; the reply is parsed as ChatSendResponse.
     */
    @Multipart
    @POST("order/report?os=android")
    Observable<ChatSendResponse> reportOrder(@Header("Authorization") String token,
                                             @Part("user_id") RequestBody user_id,
                                             @Part("order_id") RequestBody order_id,
                                             @Part("comment") RequestBody comment,
                                             @Part("country_id") RequestBody country_id,
                                             @Part MultipartBody.Part image);

    /**
     * Same as reportOrder plus a product_id part, sent to order/report-product.
     */
    @Multipart
    @POST("order/report-product?os=android")
    Observable<ChatSendResponse> reportOrderProduct(@Header("Authorization") String token,
                                             @Part("user_id") RequestBody user_id,
                                             @Part("order_id") RequestBody order_id,
                                             @Part("product_id") RequestBody product_id,
                                             @Part("comment") RequestBody comment,
                                             @Part("country_id") RequestBody country_id,
                                             @Part MultipartBody.Part image);

    /**
     * GET keyed by user_id, logged_id, country_id and category_id, all ints and always present,
     * plus lang.
     */
    @GET("profile/can_post?os=android")
    Observable<AdsCountResponse> checkAdsCount(@Header("Authorization") String token,@Query("user_id") int user_id,@Query("logged_id") int logged_id,
                                                 @Query("country_id") int country_id,@Query("category_id") int category_id,@Query("lang") String lang);


    /**
     * Multipart create with eleven fixed image slots; a null slot is skipped, so a product with
     * three images passes image1 to image3 and null for the rest. Each image's form-data name and
     * filename come from how the caller built its MultipartBody.Part, and all other values must
     * arrive already wrapped as RequestBody.
     */
    @Multipart
    @POST("product/create?os=android")
    Observable<AddProductResponse> addProduct(@Header("Authorization") String token,
                                              @Part("user_id") RequestBody user_id,
                                              @Part("logged_id") RequestBody logged_id,
                                              @Part("country_id") RequestBody country_id,
                                              @Part("city_id") RequestBody city_id,
                                              @Part("region_id") RequestBody region_id,
                                              @Part("category_id") RequestBody category_id,
                                              @Part("parent_id") RequestBody parent_id,
                                              @Part("store_id") RequestBody store_id,
                                              @Part("colors") RequestBody colors,
                                              @Part("properties") RequestBody properties,
                                              @Part("is_online") RequestBody is_online,
                                              @Part("is_avail") RequestBody is_avail,
                                              @Part("latitude") RequestBody latitude,
                                              @Part("longitude") RequestBody longitude,
                                              @Part("address") RequestBody address,
                                              @Part("mobile") RequestBody mobile,
                                              @Part("en_name") RequestBody en_name,
                                              @Part("ar_name") RequestBody ar_name,
                                              @Part("en_desc") RequestBody en_desc,
                                              @Part("ar_desc") RequestBody ar_desc,
                                              @Part("quantity") RequestBody quantity,
                                              @Part("price") RequestBody price,
                                              @Part("video") RequestBody video,
                                              @Part("os") RequestBody os,
                                              @Part("version") RequestBody version,
                                              @Part MultipartBody.Part image1,
                                              @Part MultipartBody.Part image2,
                                              @Part MultipartBody.Part image3,
                                              @Part MultipartBody.Part image4,
                                              @Part MultipartBody.Part image5,
                                              @Part MultipartBody.Part image6,
                                              @Part MultipartBody.Part image7,
                                              @Part MultipartBody.Part image8,
                                              @Part MultipartBody.Part image9,
                                              @Part MultipartBody.Part image10,
                                              @Part MultipartBody.Part image11);

    /**
     * Same text parts as addProduct but with image1 and an array; Retrofit adds each non-null
     * array element as its own part and adds nothing for a null array, so image1 plus a
     * three-element array yields four image parts.
     */
    @Multipart
    @POST("product/create?os=android")
    Observable<AddProductResponse> addProduct2(@Header("Authorization") String token,
                                              @Part("user_id") RequestBody user_id,
                                              @Part("logged_id") RequestBody logged_id,
                                              @Part("country_id") RequestBody country_id,
                                              @Part("city_id") RequestBody city_id,
                                              @Part("region_id") RequestBody region_id,
                                              @Part("category_id") RequestBody category_id,
                                              @Part("parent_id") RequestBody parent_id,
                                              @Part("store_id") RequestBody store_id,
                                              @Part("colors") RequestBody colors,
                                              @Part("properties") RequestBody properties,
                                              @Part("is_online") RequestBody is_online,
                                              @Part("is_avail") RequestBody is_avail,
                                              @Part("latitude") RequestBody latitude,
                                              @Part("longitude") RequestBody longitude,
                                              @Part("address") RequestBody address,
                                              @Part("mobile") RequestBody mobile,
                                              @Part("en_name") RequestBody en_name,
                                              @Part("ar_name") RequestBody ar_name,
                                              @Part("en_desc") RequestBody en_desc,
                                              @Part("ar_desc") RequestBody ar_desc,
                                              @Part("quantity") RequestBody quantity,
                                              @Part("price") RequestBody price,
                                              @Part("video") RequestBody video,
                                              @Part("os") RequestBody os,
                                              @Part("version") RequestBody version,
                                              @Part MultipartBody.Part image1,
                                              @Part MultipartBody.Part [] images);

    /**
     * Posts to product/edit with an id part and eleven optional image slots; compared with
     * addProduct it sends no parent_id, os or version and parses the reply as TokenResponse.
     */
    @Multipart
    @POST("product/edit?os=android")
    Observable<TokenResponse> editProduct(@Header("Authorization") String token,
                                              @Part("user_id") RequestBody user_id,
                                              @Part("logged_id") RequestBody logged_id,
                                              @Part("country_id") RequestBody country_id,
                                              @Part("city_id") RequestBody city_id,
                                              @Part("region_id") RequestBody region_id,
                                              @Part("id") RequestBody id,
                                              @Part("category_id") RequestBody category_id,
                                              @Part("store_id") RequestBody store_id,
                                              @Part("colors") RequestBody colors,
                                              @Part("properties") RequestBody properties,
                                              @Part("is_online") RequestBody is_online,
                                              @Part("is_avail") RequestBody is_avail,
                                              @Part("latitude") RequestBody latitude,
                                              @Part("longitude") RequestBody longitude,
                                              @Part("address") RequestBody address,
                                              @Part("mobile") RequestBody mobile,
                                              @Part("en_name") RequestBody en_name,
                                              @Part("ar_name") RequestBody ar_name,
                                              @Part("en_desc") RequestBody en_desc,
                                              @Part("ar_desc") RequestBody ar_desc,
                                              @Part("quantity") RequestBody quantity,
                                              @Part("price") RequestBody price,
                                              @Part("video") RequestBody video,
                                              @Part MultipartBody.Part image1,
                                              @Part MultipartBody.Part image2,
                                              @Part MultipartBody.Part image3,
                                              @Part MultipartBody.Part image4,
                                              @Part MultipartBody.Part image5,
                                              @Part MultipartBody.Part image6,
                                              @Part MultipartBody.Part image7,
                                              @Part MultipartBody.Part image8,
                                              @Part MultipartBody.Part image9,
                                              @Part MultipartBody.Part image10,
                                              @Part MultipartBody.Part image11);

    /**
     * Same as editProduct but without the colors part.
     */
    @Multipart
    @POST("product/edit?os=android")
    Observable<TokenResponse> editProduct2(@Header("Authorization") String token,
                                          @Part("user_id") RequestBody user_id,
                                          @Part("logged_id") RequestBody logged_id,
                                          @Part("country_id") RequestBody country_id,
                                          @Part("city_id") RequestBody city_id,
                                          @Part("region_id") RequestBody region_id,
                                          @Part("id") RequestBody id,
                                          @Part("category_id") RequestBody category_id,
                                          @Part("store_id") RequestBody store_id,
                                          @Part("properties") RequestBody properties,
                                          @Part("is_online") RequestBody is_online,
                                          @Part("is_avail") RequestBody is_avail,
                                          @Part("latitude") RequestBody latitude,
                                          @Part("longitude") RequestBody longitude,
                                          @Part("address") RequestBody address,
                                          @Part("mobile") RequestBody mobile,
                                          @Part("en_name") RequestBody en_name,
                                          @Part("ar_name") RequestBody ar_name,
                                          @Part("en_desc") RequestBody en_desc,
                                          @Part("ar_desc") RequestBody ar_desc,
                                          @Part("quantity") RequestBody quantity,
                                          @Part("price") RequestBody price,
                                          @Part("video") RequestBody video,
                                          @Part MultipartBody.Part image1,
                                          @Part MultipartBody.Part image2,
                                          @Part MultipartBody.Part image3,
                                          @Part MultipartBody.Part image4,
                                          @Part MultipartBody.Part image5,
                                          @Part MultipartBody.Part image6,
                                          @Part MultipartBody.Part image7,
                                          @Part MultipartBody.Part image8,
                                          @Part MultipartBody.Part image9,
                                          @Part MultipartBody.Part image10,
                                          @Part MultipartBody.Part image11);

    /**
     * One of five methods on product/edit; this form sends only id, is_pinned and country_id, all
     * ints and always present.
     */
    @FormUrlEncoded
    @POST("product/edit?os=android")
    Observable<TokenResponse> pinProduct(@Header("Authorization") String token,
                                          @Field("id") int  id ,@Field("is_pinned") int  is_pinned,
                                         @Field("country_id") int country_id);


    /**
     * Form post to product/edit carrying only the product id, an image_id and country_id.
     */
    @FormUrlEncoded
    @POST("product/edit?os=android")
    Observable<TokenResponse> editProductImage(@Header("Authorization") String token,
                                         @Field("id") int  id,
                                         @Field("image_id") int  image_id ,
                                         @Field("country_id") int country_id);

    /**
     * reasons is one String, so several reasons must be joined by the caller; null omits the
     * field.
     */
    @FormUrlEncoded
    @POST("product/delete?os=android")
    Observable<TokenResponse> productDelete(@Header("Authorization") String token,
                                         @Field("user_id") int  user_id ,@Field("id") int  id ,
                                            @Field("reasons") String reasons,@Field("lang") String lang,
                                            @Field("country_id") int country_id);

    /**
     * Anonymous GET of delete reasons keyed by language and country.
     */
    @GET("product/delete_reasons?os=android")
    Observable<DeleteReasonsResponse> getReasonsList(@Query("lang") String lang,
                                                     @Query("country_id") int country_id);

    /**
     * Deletes an image by its int id with logged_id and user_id, posted to product/delete_image.
     */
    @FormUrlEncoded
    @POST("product/delete_image?os=android")
    Observable<TokenResponse> deleteImage(@Header("Authorization") String token,
                                          @Field("logged_id") int  logged_id ,@Field("user_id") int  user_id ,
                                          @Field("id") int  id,
                                          @Field("country_id") int country_id);

    /**
     * One of three shapes for product/comment; this one sends no comment or rate part, only ids
     * and the image.
     */
    @Multipart
    @POST("product/comment?os=android")
    Observable<TokenResponse> AddProductCommentImage(@Header("Authorization") String token,
                                              @Part("logged_id") RequestBody logged_id,
                                              @Part("user_id") RequestBody user_id,
                                              @Part("product_id") RequestBody product_id,
                                                     @Part("country_id") RequestBody country_id,
                                                     @Part MultipartBody.Part image);

    /**
     * Adds a comment_id part beside the comment text; the image part may be null to send a
     * text-only reply.
     */
    @Multipart
    @POST("product/comment?os=android")
    Observable<TokenResponse> AddProductCommentReply(@Header("Authorization") String token,
                                                     @Part("logged_id") RequestBody logged_id,
                                                     @Part("user_id") RequestBody user_id,
                                                     @Part("product_id") RequestBody product_id,
                                                     @Part("comment_id") RequestBody comment_id,
                                                     @Part("comment") RequestBody comment,
                                                     @Part("country_id") RequestBody country_id,
                                                     @Part MultipartBody.Part image);

    /**
     * rate is a RequestBody here, so the caller turns the number into text before wrapping it; the
     * image may be null.
     */
    @Multipart
    @POST("product/comment?os=android")
    Observable<TokenResponse> AddProductComment(@Header("Authorization") String token,
                                              @Part("logged_id") RequestBody logged_id,
                                              @Part("user_id") RequestBody user_id,
                                              @Part("product_id") RequestBody product_id,
                                                @Part("comment") RequestBody comment,
                                              @Part("rate") RequestBody rate,
                                              @Part("country_id") RequestBody country_id,
                                              @Part MultipartBody.Part image);

    /**
     * Form post in which offer_id is a String, so a null drops it, while logged_id, user_id and
     * country_id are ints.
     */
    @FormUrlEncoded
    @POST("offers/comment?os=android")
    Observable<TokenResponse> AddOfferComment(@Header("Authorization") String token,
                                              @Field("offer_id") String offer_id,
                                              @Field("logged_id") int logged_id,
                                              @Field("user_id") int user_id,
                                              @Field("lang") String lang,
                                              @Field("comment") String comment,
                                              @Field("country_id") int country_id);

    /**
     * Multipart create whose longitude part is named long; package_type_country_id, is_active and
     * every other value are RequestBody parts, and the single image part may be null.
     */
    @Multipart
    @POST("offers/create?os=android")
    Observable<OfferAddResponse> addOffer(@Header("Authorization") String token,
                                    @Part("user_id") RequestBody user_id,
                                    @Part("logged_id") RequestBody logged_id,
                                    @Part("country_id") RequestBody country_id,
                                    @Part("city_id") RequestBody city_id,
                                    @Part("region_id") RequestBody region_id,
                                    @Part("category_id") RequestBody category_id,
                                    @Part("store_id") RequestBody store_id,
                                    @Part("is_active") RequestBody is_active,
                                    @Part("lat") RequestBody lat,
                                    @Part("long") RequestBody lon,
                                    @Part("mobile") RequestBody mobile,
                                    @Part("en_name") RequestBody en_name,
                                    @Part("ar_name") RequestBody ar_name,
                                    @Part("en_desc") RequestBody en_desc,
                                    @Part("ar_desc") RequestBody ar_desc,
                                    @Part("package_type_country_id") RequestBody package_type_country_id,
                                    @Part MultipartBody.Part image);

    /**
     * Form-encoded edit without any image, category or store field; lat and long are doubles sent
     * as text via String.valueOf.
     */
    @FormUrlEncoded
    @POST("offers/edit?os=android")
    Observable<TokenResponse> editOffer(@Header("Authorization") String token,
                                        @Field("user_id") int user_id,
                                        @Field("logged_id") int logged_id,
                                        @Field("offer_id") int offer_id,
                                        @Field("country_id") int country_id,
                                        @Field("city_id") String city_id,
                                        @Field("region_id") String region_id,
                                        @Field("lat") double lat,
                                        @Field("long") double lon,
                                        @Field("mobile") String mobile,
                                        @Field("en_name") String en_name,
                                        @Field("ar_name") String ar_name,
                                        @Field("en_desc") String en_desc,
                                        @Field("ar_desc") String ar_desc);

    /**
     * product_id is a String query value, so a null leaves it out, while user_id and country_id
     * are ints.
     */
    @GET("price-offer/offers?os=android")
    Observable<ProductOfferResponse> getProductOffer(@Header("Authorization") String token,
                                                       @Query("user_id") int user_id,
                                                       @Query("product_id") String product_id,
                                                       @Query("lang") String lang,
                                                     @Query("country_id") int country_id);

    /**
     * Fetches replies with a POST; price_offer_id is an int and always in the body.
     */
    @FormUrlEncoded
    @POST("price-offer/replies?os=android")
    Observable<ProductOfferReplyResponse> getProductOfferReplies(@Header("Authorization") String token,
                                                     @Field("price_offer_id") int price_offer_id,
                                                     @Field("lang") String lang,
                                                                 @Field("country_id") int country_id);

    /**
     * product_price and price are Strings posted as given, so the caller formats both numbers.
     */
    @FormUrlEncoded
    @POST("price-offer/create?os=android")
    Observable<TokenResponse> sendProductOffer(@Header("Authorization") String token,
                                     @Field("user_id") int user_id,
                                     @Field("product_id") String product_id,
                                     @Field("country_id") int country_id,
                                     @Field("product_price") String product_price,
                                     @Field("price") String price,
                                     @Field("lang") String lang);

    /**
     * Posts the reply text under key reply with the int price_offer_id.
     */
    @FormUrlEncoded
    @POST("price-offer/reply?os=android")
    Observable<TokenResponse> replyOffer(@Header("Authorization") String token,
                                                 @Field("user_id") int user_id,
                                         @Field("price_offer_id") int price_offer_id,
                                         @Field("reply") String reply,
                                         @Field("lang") String lang,
                                         @Field("country_id") int country_id);

    /**
     * Deletes by the int offer_id, sent with logged_id, user_id, lang and country_id.
     */
    @FormUrlEncoded
    @POST("price-offer/delete?os=android")
    Observable<TokenResponse> deleteProductOffer(@Header("Authorization") String token,
                                                 @Field("offer_id") int offer_id,
                                                @Field("logged_id") int logged_id,
                                                @Field("user_id") int user_id,
                                                @Field("lang") String lang,
                                                @Field("country_id") int country_id);

    /**
     * Same shape as deleteProductOffer but keyed by reply_id.
     */
    @FormUrlEncoded
    @POST("price-offer/delete-reply?os=android")
    Observable<TokenResponse> deleteProductOfferReply(@Header("Authorization") String token,
                                                 @Field("reply_id") int reply_id,
                                                 @Field("logged_id") int logged_id,
                                                 @Field("user_id") int user_id,
                                                 @Field("lang") String lang,
                                                 @Field("country_id") int country_id);

    /**
     * Sends no user_id, only product_id, lang and country_id in the body with the token in the
     * header.
     */
    @FormUrlEncoded
    @POST("product/like?os=android")
    Observable<TokenResponse> setAdsLike(@Header("Authorization") String token,
                                   @Field("product_id") int product_id,
                                         @Field("lang") String lang,
                                         @Field("country_id") int country_id);

    /**
     * Posts to product_counter with an int type beside product_id; the meaning of each type value
     * is not defined here.
     */
    @FormUrlEncoded
    @POST("product_counter?os=android")
    Observable<TokenResponse> callChatProduct(@Header("Authorization") String token,
                                              @Field("product_id") int product_id,
                                              @Field("type") int type,
                                              @Field("country_id") int country_id);

    /**
     * Deletes by the int offer_id with logged_id and user_id.
     */
    @FormUrlEncoded
    @POST("offers/delete?os=android")
    Observable<TokenResponse> offerDelete(@Header("Authorization") String token,
                                         @Field("logged_id") int logged_id,
                                         @Field("user_id") int user_id,
                                         @Field("offer_id") int offer_id,
                                          @Field("lang") String lang,
                                          @Field("country_id") int country_id);

    /**
     * Posts only product_id and country_id, both ints.
     */
    @FormUrlEncoded
    @POST("product/set_out_stock?os=android")
    Observable<TokenResponse> setOutOfStock(@Header("Authorization") String token,
                                    @Field("product_id") int product_id,
                                            @Field("country_id") int country_id);

    /**
     * Posts user_id, product_id and country_id, all ints, to repost/product.
     */
    @FormUrlEncoded
    @POST("repost/product?os=android")
    Observable<TokenResponse> rePostProductWithoutPackage(@Header("Authorization") String token,
                                                @Field("user_id") int user_id,
                                                          @Field("product_id") int product_id,
                                                          @Field("country_id") int country_id);

    /**
     * type is an int query value and always present; token in the header.
     */
    @GET("packages?os=android")
    Observable<PackageResponse> getPackagesList(@Header("Authorization") String token,@Query("country_id") int country_id, @Query("type") int type,
                                 @Query("lang") String lang);

    /**
     * category_id is a String, so a null leaves the key out; user_id and country_id are ints.
     */
    @GET("category/packages?os=android")
    Observable<CategoriesPackageResponse> getCategoryPackages(@Header("Authorization") String token, @Query("user_id") int user_id,
                                                              @Query("country_id") int country_id,
                                                              @Query("category_id") String category_id,
                                                              @Query("lang") String lang);

    /**
     * First of two overloads named subscribePackage; Java picks this one from its seven arguments,
     * and it posts to product/edit with package_type_country_id and payment_type as ints.
     */
    @FormUrlEncoded
    @POST("product/edit?os=android")
    Observable<TokenResponse> subscribePackage(@Header("Authorization") String token,
                                               @Field("user_id") int user_id,
                                               @Field("id") int id,
                                               @Field("package_type_country_id") int package_type_country_id,
                                               @Field("payment_type") int payment_type,
                                               @Field("country_id") int country_id,
                                               @Field("lang") String lang);

    /**
     * Second subscribePackage overload, chosen for five arguments; it posts to
     * subscribe/category/package with category_id as a String.
     */
    @FormUrlEncoded
    @POST("subscribe/category/package?os=android")
    Observable<TokenResponse> subscribePackage(@Header("Authorization") String token,
                                               @Field("user_id") int user_id,
                                               @Field("package_id") int package_id,
                                               @Field("category_id") String category_id,
                                               @Field("country_id") int country_id);

    /**
     * Same field set as the seven-argument subscribePackage but with offer_id in place of id,
     * posted to offer/package.
     */
    @FormUrlEncoded
    @POST("offer/package?os=android")
    Observable<TokenResponse> subscribePackageOffer(@Header("Authorization") String token,
                                               @Field("user_id") int user_id,
                                               @Field("offer_id") int offer_id,
                                               @Field("package_type_country_id") int package_type_country_id,
                                               @Field("payment_type") int payment_type,
                                               @Field("country_id") int country_id,
                                               @Field("lang") String lang);

    /**
     * order_id is a String here while user_id and logged_id are ints.
     */
    @FormUrlEncoded
    @POST("seller/order?os=android")
    Observable<StoreOrderDetailsResponse> getCustomerOrdersDetails(@Header("Authorization") String token,
                                                @Field("order_id") String order_id,
                                                @Field("user_id") int user_id,
                                                @Field("logged_id") int logged_id,
                                                @Field("lang") String lang,
                                                @Field("country_id") int country_id);

    /**
     * Multipart receipt upload with every id wrapped as RequestBody; a null image part is left
     * out.
     */
    @Multipart
    @POST("driver/checkout?os=android")
    Observable<TokenResponse> driverAttachReceipt(@Header("Authorization") String token,
                                              @Part("driver_id") RequestBody driver_id,
                                              @Part("order_id") RequestBody order_id,
                                              @Part("store_id") RequestBody store_id,
                                              @Part("user_id") RequestBody user_id,
                                                  @Part("country_id") RequestBody country_id,
                                              @Part MultipartBody.Part image);

    /**
     * Shares both the driver/shipment-product path and its parameter list with
     * driverScanOrderStoreProduct.
     */
    @FormUrlEncoded
    @POST("driver/shipment-product?os=android")
    Observable<TokenResponse> driverScanOrderSellerProduct(@Header("Authorization") String token,
                                                  @Field("order_id") String order_id,
                                                  @Field("seller_id") String seller_id,
                                                  @Field("cart_id") int cart_id,
                                                  @Field("code") String code,
                                                           @Field("lang") String lang,
                                                           @Field("country_id") int country_id);

    /**
     * order_id, seller_id and code are Strings that may be null to omit; driver_id and country_id
     * are ints.
     */
    @FormUrlEncoded
    @POST("driver/store-scan?os=android")
    Observable<TokenResponse> driverScanOrderStore(@Header("Authorization") String token,
                                                  @Field("order_id") String order_id,
                                                   @Field("driver_id") int driver_id,
                                                  @Field("seller_id") String seller_id,
                                                  @Field("code") String code,
                                                   @Field("lang") String lang,
                                                   @Field("country_id") int country_id);

    /**
     * Posts the same fields as driverScanOrderSellerProduct to driver/shipment-product.
     */
    @FormUrlEncoded
    @POST("driver/shipment-product?os=android")
    Observable<TokenResponse> driverScanOrderStoreProduct(@Header("Authorization") String token,
                                                         @Field("order_id") String order_id,
                                                         @Field("seller_id") String seller_id,
                                                         @Field("cart_id") int cart_id,
                                                         @Field("code") String code,
                                                          @Field("lang") String lang,
                                                          @Field("country_id") int country_id);


    /**
     * Sends no driver_id or cart_id, only seller_id, order_id, code, lang and country_id.
     */
    @FormUrlEncoded
    @POST("driver/seller-scan?os=android")
    Observable<TokenResponse> driverScanOrderSeller(@Header("Authorization") String token,
                                                    @Field("seller_id") String seller_id,
                                                    @Field("order_id") String order_id,
                                                    @Field("code") String code,
                                                    @Field("lang") String lang,
                                                    @Field("country_id") int country_id);

    /**
     * Same field set as driverScanOrderStore posted to driver/user-scan.
     */
    @FormUrlEncoded
    @POST("driver/user-scan?os=android")
    Observable<TokenResponse> driverScanOrderCustomer(@Header("Authorization") String token,
                                                      @Field("order_id") String order_id,
                                                      @Field("driver_id") int driver_id,
                                                    @Field("seller_id") String seller_id,
                                                    @Field("code") String code,
                                                      @Field("lang") String lang,
                                                      @Field("country_id") int country_id);

    /**
     * Form version for driver/deliver-product; driverScanOrderCustomerProductAttach posts to the
     * same path as multipart with an image.
     */
    @FormUrlEncoded
    @POST("driver/deliver-product?os=android")
    Observable<TokenResponse> driverScanOrderCustomerProduct(@Header("Authorization") String token,
                                                          @Field("order_id") String order_id,
                                                          @Field("driver_id") int driver_id,
                                                      @Field("seller_id") String seller_id,
                                                          @Field("cart_id") int cart_id,
                                                      @Field("code") String code,
                                                             @Field("lang") String lang,
                                                             @Field("country_id") int country_id);

    /**
     * Multipart counterpart of driverScanOrderCustomerProduct; it sends no lang part, and a null
     * image part is omitted.
     */
    @Multipart
    @POST("driver/deliver-product?os=android")
    Observable<TokenResponse> driverScanOrderCustomerProductAttach(@Header("Authorization") String token,
                                                                 @Part("order_id") RequestBody order_id,
                                                                 @Part("driver_id") RequestBody driver_id,
                                                                 @Part("seller_id") RequestBody seller_id,
                                                                 @Part("cart_id") RequestBody cart_id,
                                                                 @Part("code") RequestBody code,
                                                                   @Part("country_id") RequestBody country_id,
                                                                 @Part MultipartBody.Part image);

    /**
     * Posts only order_id, code, lang and country_id, with no driver_id or seller_id.
     */
    @FormUrlEncoded
    @POST("driver/deliver-order?os=android")
    Observable<TokenResponse> driverScanAllOrderCustomer(@Header("Authorization") String token,
                                                      @Field("order_id") String order_id,
                                                      @Field("code") String code,
                                                         @Field("lang") String lang,
                                                         @Field("country_id") int country_id);


    /**
     * Shares order/note with noteOrderSeller and sends an int store_id instead of seller_id.
     */
    @FormUrlEncoded
    @POST("order/note?os=android")
    Observable<TokenResponse> noteOrderStore(@Header("Authorization") String token,
                                             @Field("order_id") String order_id,
                                             @Field("store_id") int store_id,
                                             @Field("note") String note,
                                             @Field("country_id") int country_id);

    /**
     * Same as noteOrderStore with an int seller_id instead of store_id.
     */
    @FormUrlEncoded
    @POST("order/note?os=android")
    Observable<TokenResponse> noteOrderSeller(@Header("Authorization") String token,
                                             @Field("order_id") String order_id,
                                             @Field("seller_id") int seller_id,
                                             @Field("note") String note,
                                             @Field("country_id") int country_id);


    /**
     * Form post whose reply parses into OrdersResponse2; is_complete and page are ints and always
     * present.
     */
    @FormUrlEncoded
    @POST("user/orders?os=android")
    Observable<OrdersResponse2> getOrdersLists(@Header("Authorization") String token,
                                              @Field("logged_id") int logged_id,
                                              @Field("user_id") int user_id,
                                              @Field("lang") String lang,
                                              @Field("is_complete") int is_complete,
                                              @Field("page") int page,
                                              @Field("country_id") int country_id);


    /**
     * Form post of order_id as a String with lang, page and country_id; parsed as ChatResponse.
     */
    @FormUrlEncoded
    @POST("order/all/reports?os=android")
    Observable<ChatResponse> getOrderReports(@Header("Authorization") String token,
                                            @Field("order_id") String order_id,
                                            @Field("lang") String lang,
                                            @Field("page") int page,
                                            @Field("country_id") int country_id);

    /**
     * GET in which product_id is a String query value and page an int.
     */
    @GET("product/all/reports?os=android")
    Observable<ReportProductResponse> getReportProduct(@Header("Authorization") String token,
                                                    @Query("user_id") int user_id,
                                                    @Query("product_id") String product_id,
                                                    @Query("lang") String lang,
                                                    @Query("page") int page,
                                                       @Query("country_id") int country_id);

    /**
     * order_id and product_id are ints here, so both are always sent, unlike the String order_id
     * used by most order calls.
     */
    @FormUrlEncoded
    @POST("order/all/product-reports?os=android")
    Observable<ReportProductOrderResponse> getReportOrderProduct(@Header("Authorization") String token,
                                                       @Field("user_id") int user_id,
                                                          @Field("order_id") int order_id,
                                                    @Field("product_id") int product_id,
                                                    @Field("lang") String lang,
                                                    @Field("page") int page,
                                                       @Field("country_id") int country_id);

    /**
     * The report text goes in the desc part; the image part may be null.
     */
    @Multipart
    @POST("product/report?os=android")
    Observable<ChatSendResponse> productReport(@Header("Authorization") String token,
                                               @Part("user_id") RequestBody user_id,
                                               @Part("product_id") RequestBody product_id,
                                               @Part("desc") RequestBody desc,
                                               @Part("country_id") RequestBody country_id,
                                               @Part MultipartBody.Part image);

    /**
     * rate is a float sent as text, so 5f becomes 5.0; product_id and user_id are ints.
     */
    @FormUrlEncoded
    @POST("product/rate?os=android")
    Observable<TokenResponse> rateProduct(@Header("Authorization") String token,
                                             @Field("user_id") int user_id,
                                             @Field("product_id") int product_id,
                                             @Field("rate") float rate,
                                             @Field("lang") String lang,
                                             @Field("country_id") int country_id);

    /**
     * product_id is a String query value, so a null drops it; country_id is an int and always
     * present.
     */
    @GET("product?os=android")
    Observable<ProductDetailsResp> getProductDetails(@Header("Authorization") String token,
                                                       @Query("product_id") String product_id,
                                                       @Query("country_id") int country_id,
                                                       @Query("lang") String lang);

    /**
     * offer_id is a String query value placed after country_id.
     */
    @GET("offer?os=android")
    Observable<OfferDetailsResponse> getOfferDetails(@Header("Authorization") String token,
                                                     @Query("user_id") int user_id,
                                                       @Query("logged_id") int logged_id,
                                                     @Query("country_id") int country_id,
                                                       @Query("offer_id") String offer_id,
                                                       @Query("lang") String lang);

    /**
     * Shares the store path with the nine-argument getStoreProducts; this shape sends no keyword
     * or expired values.
     */
    @GET("store?os=android")
    Observable<StoreDetailsResponse> getStoreDetails(@Header("Authorization") String token,
                                                     @Query("logged_id") int logged_id,
                                                     @Query("user_id") int user_id,
                                                     @Query("store_id") int store_id,
                                                     @Query("country_id") int country_id,
                                                     @Query("lang") String lang,
                                                     @Query("page") int page);

    /**
     * GET of store ratings keyed by logged_id, user_id, store_id, country_id and lang.
     */
    @GET("store/rates?os=android")
    Observable<StoreCommentsResp> getStoreComments(@Header("Authorization") String token,
                                                    @Query("logged_id") int logged_id,
                                                      @Query("user_id") int user_id,
                                                      @Query("store_id") int store_id,
                                                      @Query("country_id") int country_id,
                                                      @Query("lang") String lang);

    /**
     * Form post for a store's best sellers; page and the ids are ints and always sent.
     */
    @FormUrlEncoded
    @POST("best_seller/stores?os=android")
    Observable<StoreBestSellerResponse> getStoreBestSeller(@Header("Authorization") String token,
                                                           @Field("logged_id") int logged_id,
                                                           @Field("user_id") int user_id,
                                                           @Field("store_id") int store_id,
                                                           @Field("lang") String lang,
                                                           @Field("page") int page,
                                                           @Field("country_id") int country_id);

    /**
     * store_id is an int and always present; lang and country_id follow it.
     */
    @GET("store/followers?os=android")
    Observable<FollowingNewResponse> getStoreFollowersList(@Header("Authorization") String token,
                                                           @Query("store_id") int store_id,
                                                           @Query("lang") String lang,
                                                           @Query("country_id") int country_id);

    /**
     * store_id is an int query value and always sent; a null lang drops that key.
     */
    @GET("store/followers?os=android")
    Observable<FollowingNewResponse> getStoreFollowingList(@Header("Authorization") String token,
                                                           @Query("store_id") int store_id,
                                                           @Query("lang") String lang,
                                                           @Query("country_id") int country_id);

    /**
     * Shares product/comments with productRepliesList; this shape sends no comment_id.
     */
    @GET("product/comments?os=android")
    Observable<CommentsResp> productCommentsList(@Header("Authorization") String token,
                                                 @Query("logged_id") int logged_id,
                                                   @Query("product_id") int product_id,
                                                   @Query("country_id") int country_id,
                                                   @Query("lang") String lang);

    /**
     * Adds an int comment_id to the product/comments query, so it is always present.
     */
    @GET("product/comments?os=android")
    Observable<CommentsResp> productRepliesList(@Header("Authorization") String token,
                                                 @Query("logged_id") int logged_id,
                                                 @Query("product_id") int product_id,
                                                 @Query("country_id") int country_id,
                                                 @Query("comment_id") int comment_id,
                                                 @Query("lang") String lang);

    /**
     * offer_id and user_id are ints and always sent; lang and country_id follow.
     */
    @GET("offers/comments?os=android")
    Observable<OffersCommentResponse> getOffersCommentList(@Header("Authorization") String token,
                                                           @Query("offer_id") int offer_id,
                                                           @Query("user_id") int user_id,
                                                   @Query("lang") String lang,
                                                           @Query("country_id") int country_id);

    /**
     * Shares offers with getOffersMyList; this shape adds lat, long and is_active. The coordinates
     * become text via String.valueOf, so 0.0 is sent as 0.0.
     */
    @GET("offers?os=android")
    Observable<OfferResponse> getOffersList(@Header("Authorization") String token,
                                                    @Query("logged_id") int logged_id,
                                                    @Query("user_id") int user_id,
                                                    @Query("country_id") int country_id,
                                                    @Query("categories") String categories,
                                                    @Query("city_id") String city_id,
                                                    @Query("region_id") String region_id,
                                            @Query("lat") double lat,
                                            @Query("long") double lon,
                                                   @Query("lang") String lang,
                                            @Query("is_active") int is_active,
                                                   @Query("page") int page);

    /**
     * GET keyed by logged_id, user_id, country_id and lang.
     */
    @GET("offers/categories?os=android")
    Observable<OffersNotificationResponse> getOfferNotificationLists(@Header("Authorization") String token,
                                                              @Query("logged_id") int logged_id,
                                                              @Query("user_id") int user_id,
                                                              @Query("country_id") int country_id,
                                                              @Query("lang") String lang);

    /**
     * categories is one String, so several categories must be joined by the caller.
     */
    @FormUrlEncoded
    @POST("offers/switch_notification?os=android")
    Observable<TokenResponse> setOfferNotificationLists(@Header("Authorization") String token,
                                                                     @Field("logged_id") int logged_id,
                                                                     @Field("user_id") int user_id,
                                                                     @Field("categories") String categories,
                                                                     @Field("country_id") int country_id,
                                                                     @Field("lang") String lang);

    /**
     * user_id and offer_id are Strings here, so either may be null and is then left out.
     */
    @FormUrlEncoded
    @POST("offers/like?os=android")
    Observable<TokenResponse> likeOffer(@Header("Authorization") String token,
                                        @Field("user_id") String user_id,
                                        @Field("offer_id") String offer_id,
                                        @Field("lang") String lang,
                                        @Field("country_id") int country_id);

    /**
     * Same offers path as getOffersList with a users String instead of coordinates and is_active.
     */
    @GET("offers?os=android")
    Observable<OfferResponse> getOffersMyList(@Header("Authorization") String token,
                                        @Query("logged_id") int logged_id,
                                        @Query("user_id") int user_id,
                                        @Query("country_id") int country_id,
                                        @Query("categories") String categories,
                                        @Query("city_id") String city_id,
                                        @Query("region_id") String region_id,
                                        @Query("users") String users,
                                        @Query("lang") String lang,
                                        @Query("page") int page);

    /**
     * start_date and end_date are posted as given, so their format is set by the caller;
     * payment_type and page are ints.
     */
    @FormUrlEncoded
    @POST("driver/paid?os=android")
    Observable<OrdersResponse> driverPaidSales(@Header("Authorization") String token,
                                                  @Field("driver_id") int driver_id,
                                                  @Field("start_date") String start_date,
                                                  @Field("end_date") String end_date,
                                                  @Field("payment_type") int payment_type,
                                               @Field("lang") String lang,
                                               @Field("page") int page,
                                               @Field("country_id") int country_id);

    /**
     * Same fields as driverPaidSales posted to driver/unpaid.
     */
    @FormUrlEncoded
    @POST("driver/unpaid?os=android")
    Observable<OrdersResponse> driverUnpaidSales(@Header("Authorization") String token,
                                                @Field("driver_id") int driver_id,
                                                @Field("start_date") String start_date,
                                                @Field("end_date") String end_date,
                                                 @Field("payment_type") int payment_type,
                                               @Field("lang") String lang,
                                               @Field("page") int page,
                                               @Field("country_id") int country_id);

    /**
     * Form post with user_id, logged_id, lang, page and country_id; no date range is sent.
     */
    @FormUrlEncoded
    @POST("seller/orders?os=android")
    Observable<OrdersResponse> getCustomerSalesLists(@Header("Authorization") String token,
                                                     @Field("user_id") int user_id,
                                                     @Field("logged_id") int logged_id,
                                                     @Field("lang") String lang,
                                                     @Field("page") int page,
                                                     @Field("country_id") int country_id);

    /**
     * Adds start_date and end_date Strings to the seller order query.
     */
    @FormUrlEncoded
    @POST("seller/paid_orders?os=android")
    Observable<OrdersResponse> getCustomerPaidSales(@Header("Authorization") String token,
                                               @Field("user_id") int user_id,
                                               @Field("logged_id") int logged_id,
                                               @Field("start_date") String start_date,
                                               @Field("end_date") String end_date,
                                               @Field("lang") String lang,
                                               @Field("page") int page,
                                               @Field("country_id") int country_id);

    /**
     * Keyed by store_id with a date range; posted to paid_orders/stores.
     */
    @FormUrlEncoded
    @POST("paid_orders/stores?os=android")
    Observable<OrdersResponse> getStorePaidSales(@Header("Authorization") String token,
                                               @Field("store_id") int store_id,
                                               @Field("start_date") String start_date,
                                               @Field("end_date") String end_date,
                                               @Field("lang") String lang,
                                               @Field("page") int page,
                                               @Field("country_id") int country_id);

    /**
     * Same fields as getStorePaidSales posted to unpaid_orders/stores.
     */
    @FormUrlEncoded
    @POST("unpaid_orders/stores?os=android")
    Observable<OrdersResponse> getStoreUnpaidSales(@Header("Authorization") String token,
                                                 @Field("store_id") int store_id,
                                                 @Field("start_date") String start_date,
                                                 @Field("end_date") String end_date,
                                                 @Field("lang") String lang,
                                                 @Field("page") int page,
                                                 @Field("country_id") int country_id);

    /**
     * Same fields as getCustomerPaidSales posted to seller/unpaid_orders.
     */
    @FormUrlEncoded
    @POST("seller/unpaid_orders?os=android")
    Observable<OrdersResponse> getCustomerUnpaidSales(@Header("Authorization") String token,
                                                      @Field("user_id") int user_id,
                                                    @Field("logged_id") int logged_id,
                                                    @Field("start_date") String start_date,
                                                    @Field("end_date") String end_date,
                                                    @Field("lang") String lang,
                                                    @Field("page") int page,
                                                    @Field("country_id") int country_id);


    /**
     * Keyed by store_id with a date range, posted to orders/stores.
     */
    @FormUrlEncoded
    @POST("orders/stores?os=android")
    Observable<OrdersResponse> getStoreOrdersLists(@Header("Authorization") String token,
                                                  @Field("store_id") int store_id,
                                                  @Field("start_date") String start_date,
                                                  @Field("end_date") String end_date,
                                                  @Field("lang") String lang,
                                                  @Field("page") int page,
                                                  @Field("country_id") int country_id);

    // page is sent in the query string while the other values go in the form body
    @FormUrlEncoded
    @POST("store/sales?os=android")
    Observable<BestSellerResponse> getStoreTotalSales(@Header("Authorization") String token,
                                                      @Field("store_id") int store_id,
                                                      @Field("start_date") String start_date,
                                                      @Field("end_date") String end_date,
                                                      @Field("lang") String lang,
                                                      @Query("page") int page,
                                                      @Field("country_id") int country_id);

    /**
     * order_id is an int here, unlike the String order_id used by getCustomerOrdersDetails.
     */
    @FormUrlEncoded
    @POST("store/order?os=android")
    Observable<StoreOrderDetailsResponse> getStoreOrdersDetails(@Header("Authorization") String token,
                                                @Field("order_id") int order_id,
                                                @Field("store_id") int store_id,
                                                @Field("lang") String lang,
                                                @Field("country_id") int country_id);


    /**
     * First getStoreProducts overload, chosen for eight arguments; it reads store/products and
     * parses into AdsResp.
     */
    @GET("store/products?os=android")
    Observable<AdsResp> getStoreProducts(@Header("Authorization") String token,
                                         @Query("user_id") int user_id,
                           @Query("logged_id") int logged_id,
                           @Query("store_id") int store_id,
                           @Query("country_id") int country_id,
                           @Query("lang") String lang,
                           @Query("page") int page,
                           @Query("keyword") String key);

    /**
     * Second getStoreProducts overload, chosen for nine arguments; it reads the store path shared
     * with getStoreDetails and adds keyword and an int expired.
     */
    @GET("store?os=android")
    Observable<StoreDetailsResponse> getStoreProducts(@Header("Authorization") String token,
                                         @Query("logged_id") int logged_id,
                                         @Query("user_id") int user_id,
                                         @Query("store_id") int store_id,
                                         @Query("country_id") int country_id,
                                         @Query("lang") String lang,
                                         @Query("page") int page,
                                         @Query("keyword") String key,
                                         @Query("expired") int expired);

    /**
     * city_id is an int query value here and always sent; page follows lang.
     */
    @GET("timeline?os=android")
    Observable<FavouriteResponse> getTimelineList(@Header("Authorization") String token,
                                                  @Query("logged_id") int logged_id,
                                         @Query("user_id") int user_id,
                                         @Query("country_id") int country_id,
                                                  @Query("city_id") int city_id,
                                         @Query("lang") String lang,
                                         @Query("page") int page);

    /**
     * Same query keys as getTimelineList, sent to view_history.
     */
    @GET("view_history?os=android")
    Observable<FavouriteResponse> getHistoryList(@Header("Authorization") String token,
                                                 @Query("logged_id") int logged_id,
                                         @Query("user_id") int user_id,
                                         @Query("country_id") int country_id,
                                                 @Query("city_id") int city_id,
                                         @Query("lang") String lang,
                                         @Query("page") int page);

    /**
     * user_id precedes logged_id in the query; page and country_id are ints.
     */
    @GET("profile/likes?os=android")
    Observable<FavouriteResponse> getFavouritesList(@Header("Authorization") String token,
                                                    @Query("user_id") int user_id,
                                             @Query("logged_id") int logged_id,
                                             @Query("lang") String lang,
                                             @Query("page") int page,
                                             @Query("country_id") int country_id);

    /**
     * Form post of user_id, country_id and lang returning AccountDetailsResponse.
     */
    @FormUrlEncoded
    @POST("profile/account?os=android")
    Observable<AccountDetailsResponse> getMyAccountData(@Header("Authorization") String token,
                                                        @Field("user_id") int user_id,
                                            @Field("country_id") int country_id,
                                            @Field("lang") String lang);

    /**
     * Posts to profile with user_id, country_id and lang, where getCustomerProfile sends the same
     * values as a GET query to user/profile.
     */
    @FormUrlEncoded
    @POST("profile?os=android")
    Observable<CustomerResponse> getCustomer(@Header("Authorization") String token,@Field("user_id") int user_id,
                           @Field("country_id") int country_id,
                                             @Field("lang") String lang);

    /**
     * GET counterpart of getCustomer against user/profile.
     */
    @GET("user/profile?os=android")
    Observable<CustomerResponse> getCustomerProfile(@Header("Authorization") String token,@Query("user_id") int user_id,
                                        @Query("country_id") int country_id,
                                             @Query("lang") String lang);

    /**
     * Anonymous GET keyed only by country and language.
     */
    @GET("balances?os=android")
    Observable<BalanceResponse> getBalanceList(@Query("country_id") int country_id,
                                             @Query("lang") String lang);

    /**
     * Sends only country_id and the token header.
     */
    @GET("reward_points?os=android")
    Observable<RewardResponse> getRewardList(@Header("Authorization") String token,
                                             @Query("country_id") int country_id);

    /**
     * The Java parameter named device_type is posted under the key os; is_active is an int and
     * always sent.
     */
    @FormUrlEncoded
    @POST("set-token?os=android")
    Observable<TokenResponse> setToken(@Header("Authorization") String token,
                                       @Field("lang") String lang,
                                       @Field("device_token") String device_token,
                                       @Field("user_id") String user_id,
                                       @Field("os") String device_type,
                                       @Field("is_active") int is_active,
                                       @Field("country_id") int country_id);

    /**
     * Anonymous GET of all categories for a country and language.
     */
    @GET("all-categories?os=android")
    Observable<CategoriesResponse> getAllCategories(@Query("country_id") int country_id,
                                                    @Query("lang") String lang);

    /**
     * Broadest of ten methods posting to profile/update. gender and is_public are ints and always
     * sent, and lat and long are doubles sent as text via String.valueOf, so 0.0 reaches the
     * server as 0.0 even when no location was chosen; the String fields may be null to omit.
     */
    @FormUrlEncoded
    @POST("profile/update?os=android")
    Observable<CustomerResponse> updateProfile(@Header("Authorization") String token,
                                               @Field("user_id") int user_id,
                                               @Field("lang") String lang,
                                               @Field("email") String email,
                                               @Field("name") String name,
                                               @Field("s_name") String s_name,
                                               @Field("mobile") String mobile,
                                               @Field("birth_date") String birth_date,
                                               @Field("gender") int gender,
                                               @Field("city_id") String city_id,
                                               @Field("country_id") String country_id,
                                               @Field("country_code") String country_code,
                                               @Field("facebook") String facebook,
                                               @Field("twitter") String twitter,
                                               @Field("instagram") String instagram,
                                               @Field("google") String google,
                                               @Field("is_public") int is_public,
                                               @Field("lat") double lat,
                                               @Field("long") double lon);

    /**
     * Sends address, city, region and coordinates to profile/update; country_id is an int here,
     * unlike updateProfile.
     */
    @FormUrlEncoded
    @POST("profile/update?os=android")
    Observable<CustomerResponse> updateProfileAddressLocation(@Header("Authorization") String token,
                                               @Field("user_id") int user_id,
                                              @Field("address") String address,
                                                              @Field("city_id") String city_id,
                                                              @Field("region_id") String region_id,
                                                              @Field("lat") double lat,
                                                              @Field("long") double lon,
                                                              @Field("country_id") int country_id);

    /**
     * Same as updateProfileAddressLocation without the coordinates.
     */
    @FormUrlEncoded
    @POST("profile/update?os=android")
    Observable<CustomerResponse> updateProfileCityAddress(@Header("Authorization") String token,
                                                              @Field("user_id") int user_id,
                                                              @Field("address") String address,
                                                              @Field("city_id") String city_id,
                                                              @Field("region_id") String region_id,
                                                              @Field("country_id") int country_id);

    /**
     * Sends only city_id and region_id besides the ids.
     */
    @FormUrlEncoded
    @POST("profile/update?os=android")
    Observable<CustomerResponse> updateProfileCity(@Header("Authorization") String token,
                                                              @Field("user_id") int user_id,
                                                              @Field("city_id") String city_id,
                                                              @Field("region_id") String region_id,
                                                              @Field("country_id") int country_id);

    /**
     * Sends coordinates and address; the doubles go out as text via String.valueOf.
     */
    @FormUrlEncoded
    @POST("profile/update?os=android")
    Observable<CustomerResponse> updateProfileLocationAddress(@Header("Authorization") String token,
                                                          @Field("user_id") int user_id,
                                                          @Field("lat") double lat,
                                                          @Field("long") double lon,
                                                          @Field("address") String address,
                                                          @Field("country_id") int country_id);

    /**
     * Sends only the coordinates with user_id and country_id.
     */
    @FormUrlEncoded
    @POST("profile/update?os=android")
    Observable<CustomerResponse> updateProfileLocation(@Header("Authorization") String token,
                                                              @Field("user_id") int user_id,
                                                              @Field("lat") double lat,
                                                              @Field("long") double lon,
                                                              @Field("country_id") int country_id);

    /**
     * Sends no country_id; only user_id, logged_id, is_public and lang go in the body.
     */
    @FormUrlEncoded
    @POST("profile/update?os=android")
    Observable<CustomerResponse> updatePublicPhone(@Header("Authorization") String token,
                                                              @Field("user_id") int user_id,
                                                              @Field("logged_id") int logged_id,
                                                              @Field("is_public") int is_public,
                                                              @Field("lang") String lang);


    /**
     * Multipart update with only user_id and the image part; a null image sends just the id.
     */
    @Multipart
    @POST("profile/update?os=android")
    Observable<CustomerResponse> updateProfileImage(@Header("Authorization") String token,
                                               @Part("user_id") RequestBody user_id,
                                               @Part MultipartBody.Part image);

    /**
     * The Java parameter f_name is posted under the key name; country_id is a String here.
     */
    @FormUrlEncoded
    @POST("profile/update?os=android")
    Observable<CustomerResponse> updateDriverProfile(@Header("Authorization") String token,
                                                     @Field("user_id") int user_id,
                                                     @Field("lang") String lang,
                                                     @Field("email") String email,
                                                  @Field("name") String f_name,
                                                  @Field("s_name") String s_name,
                                                     @Field("mobile") String mobile,
                                                     @Field("city_id") String city_id,
                                                     @Field("country_id") String country_id,
                                                     @Field("country_code") String country_code);

    /**
     * gender is an int and always sent, while mobile, birth_date and the country values are
     * Strings.
     */
    @FormUrlEncoded
    @POST("profile/update?os=android")
    Observable<CustomerResponse> updatePhone(@Header("Authorization") String token,
                                             @Field("user_id") int user_id,
                                             @Field("lang") String lang,
                                             @Field("mobile") String mobile,
                                             @Field("birth_date") String birth_date,
                                             @Field("gender") int gender,
                                             @Field("country_id") String country_id,
                                             @Field("country_code") String country_code);

    /**
     * in_app_popup=1 is fixed in the path query; getNotificationsList uses the same path with
     * in_app_popup=0.
     */
    @GET("notifications?os=android&in_app_popup=1")
    Observable<NotificationsResponse> getInAppMessage(@Header("Authorization") String token,
                                                      @Query("logged_id") int logged_id,
                                                    @Query("user_id") int user_id,
                                                    @Query("lang") String lang,
                                                      @Query("country_id") int country_id);

    /**
     * logged_id and user_id are Strings here, so either may be null and is then dropped from the
     * query.
     */
    @GET("notifications?os=android&in_app_popup=0")
    Observable<NotificationsResponse> getNotificationsList(@Header("Authorization") String token,
                                                           @Query("logged_id") String logged_id,
                                                     @Query("user_id") String user_id,
                                                     @Query("page") int page,
                                                     @Query("object_type") String object_type,
                                                     @Query("lang") String lang,
                                                           @Query("country_id") int country_id);

    /**
     * Marks a notification through a GET with an int id.
     */
    @GET("notification?os=android")
    Observable<TokenResponse> readNotifications(@Header("Authorization") String token,
                                                @Query("id") int id,
                                                           @Query("country_id") int country_id);

    /**
     * Takes no arguments, sending only the fixed os query with no header.
     */
    @GET("apis?os=android")
    Observable<APIsResponse> getAPIs();

    /**
     * Anonymous form post; only country_id is an int and always sent.
     */
    @FormUrlEncoded
    @POST("contactus?os=android")
    Observable<TokenResponse> setMessage(@Field("name") String name,
                                         @Field("email") String email,
                                         @Field("mobile") String mobile,
                                         @Field("message") String message,
                                         @Field("country_id") int country_id);

    /**
     * Sends only country_id and the token header.
     */
    @GET("user/free/offers?os=android")
    Observable<OfferAdsResponse> getPackagesFree(@Header("Authorization") String token,@Query("country_id") int country_id);

    /**
     * user_id is a String query value here, and keyword may be null to omit.
     */
    @GET("profile/products?os=android")
    Observable<AdsResp> getMyAds(@Header("Authorization") String token,
                                 @Query("user_id") String user_id,
                                 @Query("country_id") int country_id,
                                 @Query("lang") String lang,
                                 @Query("keyword") String keyword,
                                 @Query("page") int page);

    /**
     * GET keyed by country and language with the token header.
     */
    @GET("accounts?os=android")
    Observable<AccountsResponse> getAccountsList(@Header("Authorization") String token,
                                                 @Query("country_id") int country_id,
                                                 @Query("lang") String lang);

    /**
     * GET keyed by user_id and country_id, both ints.
     */
    @GET("user/indicator?os=android")
    Observable<UserCountResponse> getUserCounts(@Header("Authorization") String token,
                                          @Query("user_id") int user_id,
                                          @Query("country_id") int country_id);

    /**
     * GET keyed by logged_id, user_id, country_id and lang.
     */
    @GET("user/address?os=android")
    Observable<AddressResponse> getAddressList(@Header("Authorization") String token,
                                               @Query("logged_id") int logged_id,
                                               @Query("user_id") int user_id,
                                               @Query("country_id") int country_id,
                                               @Query("lang") String lang);

    /**
     * country_id is a String here; is_default is an int and always sent, and lat and long go out
     * as text via String.valueOf.
     */
    @FormUrlEncoded
    @POST("user/add_address?os=android")
    Observable<TokenResponse> addAddress(@Header("Authorization") String token,
                                         @Field("logged_id") int logged_id,
                                         @Field("user_id") int user_id,
                                         @Field("country_id") String country_id,
                                         @Field("city_id") String city_id,
                                         @Field("region_id") String region_id,
                                         @Field("name") String name,
                                         @Field("address") String address,
                                         @Field("street") String street,
                                         @Field("building") String building,
                                         @Field("floor") String floor,
                                         @Field("apartment") String apartment,
                                         @Field("landmark") String landmark,
                                         @Field("mobile") String mobile,
                                         @Field("phone") String phone,
                                         @Field("postal_code") String postal_code,
                                         @Field("is_default") int is_default,
                                         @Field("lat") double lat,
                                         @Field("long") double lon);

    /**
     * Same fields as addAddress plus an int address_id, posted to user/update_address.
     */
    @FormUrlEncoded
    @POST("user/update_address?os=android")
    Observable<TokenResponse> editAddress(@Header("Authorization") String token,
                                          @Field("logged_id") int logged_id,
                                          @Field("user_id") int user_id,
                                          @Field("address_id") int address_id,
                                          @Field("country_id") String country_id,
                                          @Field("city_id") String city_id,
                                          @Field("region_id") String region_id,
                                          @Field("name") String name,
                                          @Field("address") String address,
                                          @Field("street") String street,
                                          @Field("building") String building,
                                          @Field("floor") String floor,
                                          @Field("apartment") String apartment,
                                          @Field("landmark") String landmark,
                                          @Field("mobile") String mobile,
                                          @Field("phone") String phone,
                                          @Field("postal_code") String postal_code,
                                          @Field("is_default") int is_default,
                                          @Field("lat") double lat,
                                          @Field("long") double lon);

    /**
     * Shares user/update_address with editAddress but sends only the ids and is_default.
     */
    @FormUrlEncoded
    @POST("user/update_address?os=android")
    Observable<TokenResponse> setDefaultAddress(@Header("Authorization") String token,
                                                @Field("logged_id") int logged_id,
                                                @Field("user_id") int user_id,
                                                @Field("address_id") int address_id,
                                                @Field("is_default") int is_default);

    /**
     * Deletes by the int address_id with logged_id, user_id, lang and country_id.
     */
    @FormUrlEncoded
    @POST("user/delete_address?os=android")
    Observable<TokenResponse> addressDelete(@Header("Authorization") String token,
                                            @Field("logged_id") int logged_id,
                                            @Field("user_id") int user_id,
                                            @Field("address_id") int address_id,
                                            @Field("lang") String lang,
                                            @Field("country_id") int country_id);
}
