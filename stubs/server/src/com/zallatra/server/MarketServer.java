/*
 * Stand-in for the marketplace server, which can't be had: a small HTTP server on NanoHTTPD that
 * answers the app's Router calls under <base>api/ and serves images under <base>images/, working
 * on an in-memory copy of data.json.
 */
package com.zallatra.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The server. Start it from code on a free port with a fresh copy of the data:
 * <pre>
 * MarketServer server = new MarketServer(0, new File("stubs/server/data.json"));
 * server.start();
 * String base = server.baseUrl();   // "http://127.0.0.1:&lt;port&gt;/"; the app's API is base + "api/"
 * </pre>
 * or from the command line with {@link #main}. Routes are looked up by method and path (the part
 * after "api/"); requests are handled one at a time against the data.
 */
public class MarketServer extends NanoHTTPD {

    /** One endpoint: the JSON answer to a request, or a {@link Reply.Fail} for an HTTP error. */
    interface Route {
        JsonObject handle(Req req);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Db db;
    private final Map<String, Route> routes = new HashMap<>();

    public MarketServer(int port, File dataFile) throws IOException {
        super("127.0.0.1", port);
        db = new Db(dataFile);
        CatalogRoutes catalog = new CatalogRoutes(db);
        AccountRoutes account = new AccountRoutes(db);
        ChatRoutes chat = new ChatRoutes(db);
        OfferRoutes offers = new OfferRoutes(db);
        ProfileRoutes profile = new ProfileRoutes(db);
        PostingRoutes posting = new PostingRoutes(db, profile);
        EngageRoutes engage = new EngageRoutes(db);


        DriverRoutes driver = new DriverRoutes(db);
        StoreRoutes stores = new StoreRoutes(db);
        OrderRoutes order = new OrderRoutes(db);

        BrowseRoutes browse = new BrowseRoutes(db);

        routes.put("GET countries", catalog::countries);
        routes.put("GET cities", catalog::cities);
        routes.put("GET terms", catalog::terms);
        routes.put("GET home", catalog::home);
        routes.put("GET rows", catalog::rows);
        routes.put("GET all-categories", catalog::categories);
        routes.put("GET list_categories", catalog::categories);
        routes.put("GET home-categories", catalog::homeCategories);
        routes.put("GET sub_categories", catalog::subCategories);

        routes.put("POST register", account::register);
        routes.put("POST login", account::login);
        routes.put("POST social-login", account::socialLogin);
        routes.put("POST active-account", account::activate);
        routes.put("POST password/email", account::forgotPassword);
        routes.put("POST profile/change_password", account::changePassword);
        routes.put("POST set-token", account::setToken);
        routes.put("POST logout", account::logout);
        routes.put("POST delete_user", account::deleteUser);
        routes.put("POST profile", account::profile);
        routes.put("GET user/indicator", account::counts);
        routes.put("GET notifications", account::notifications);
        routes.put("GET notification", account::readNotification);
        routes.put("POST driver/add/location", account::driverAddLocation);
        routes.put("POST driver/update-location", account::driverUpdateLocation);
        routes.put("GET driver/orders", account::driverOrders);

        routes.put("POST inbox", chat::inbox);
        routes.put("POST chats/delete", chat::clearChats);
        routes.put("POST chat", chat::thread);
        routes.put("POST send", chat::send);
        routes.put("POST chat/delete", chat::deleteConversation);
        routes.put("POST message/delete", chat::deleteMessage);
        routes.put("GET user/block_list", chat::blockList);
        routes.put("POST user/block", chat::block);
        routes.put("POST product_counter", chat::productCounter);

        routes.put("GET offers", offers::list);
        routes.put("GET offer", offers::details);
        routes.put("GET offers/comments", offers::comments);
        routes.put("POST offers/comment", offers::comment);
        routes.put("POST offers/comment/delete", offers::deleteComment);
        routes.put("POST offers/like", offers::like);
        routes.put("GET offers/categories", offers::notifyCategories);
        routes.put("POST offers/switch_notification", offers::switchNotification);
        routes.put("POST offers/create", offers::create);
        routes.put("POST offers/edit", offers::edit);
        routes.put("POST offers/delete", offers::delete);
        routes.put("GET user/free/offers", offers::freeOffers);
        routes.put("GET packages", offers::packages);
        routes.put("GET user/stores", offers::myStores);

        routes.put("POST profile/update", profile::update);
        routes.put("GET user/profile", profile::userProfile);
        routes.put("GET user/address", profile::addresses);
        routes.put("POST user/add_address", profile::addAddress);
        routes.put("POST user/update_address", profile::updateAddress);
        routes.put("POST user/delete_address", profile::deleteAddress);
        routes.put("GET reward_points", profile::rewards);
        routes.put("GET balances", profile::balances);
        routes.put("POST profile/charge", profile::charge);
        routes.put("POST profile/account", profile::account);
        routes.put("GET accounts", profile::accounts);
        routes.put("POST profile/upgrade", profile::upgrade);
        routes.put("GET category/packages", profile::categoryPackages);
        routes.put("POST subscribe/category/package", profile::subscribePackage);
        routes.put("GET profile/can_post", profile::canPost);
        routes.put("POST cart/clear", profile::clearCart);
        routes.put("GET view_history", profile::history);
        routes.put("GET profile/products", profile::myAds);

        routes.put("POST product/create", posting::create);
        routes.put("POST product/edit", posting::edit);
        routes.put("POST product/delete", posting::delete);
        routes.put("GET product/delete_reasons", posting::deleteReasons);
        routes.put("POST product/delete_image", posting::deleteImage);
        routes.put("POST product/set_out_stock", posting::outOfStock);
        routes.put("POST repost/product", posting::repost);

        routes.put("POST product/like", engage::like);
        routes.put("GET profile/likes", engage::likes);
        routes.put("GET product/comments", engage::comments);
        routes.put("POST product/comment", engage::comment);
        routes.put("POST product/delete_comment", engage::deleteComment);
        routes.put("POST product/rate", engage::rate);
        routes.put("GET price-offer/offers", engage::offers);
        routes.put("POST price-offer/create", engage::createOffer);
        routes.put("POST price-offer/delete", engage::deleteOffer);
        routes.put("POST price-offer/replies", engage::offerReplies);
        routes.put("POST price-offer/reply", engage::replyOffer);
        routes.put("POST price-offer/delete-reply", engage::deleteOfferReply);
        routes.put("GET product/all/reports", engage::reports);
        routes.put("POST product/report", engage::report);
        routes.put("GET store/rates", engage::storeRates);
        routes.put("POST store/rate", engage::rateStore);
        routes.put("POST store/delete_rate", engage::deleteStoreRate);

        routes.put("POST driver/store-scan", driver::storeScan);
        routes.put("POST driver/seller-scan", driver::sellerScan);
        routes.put("POST driver/shipment-product", driver::collectItem);
        routes.put("POST driver/user-scan", driver::deliverShipment);
        routes.put("POST driver/deliver-product", driver::deliverItem);
        routes.put("POST driver/deliver-order", driver::deliverOrder);
        routes.put("POST driver/paid", driver::paid);
        routes.put("POST driver/unpaid", driver::unpaid);
        routes.put("POST driver/checkout", driver::receipt);
        routes.put("GET driver/calculator", driver::calculator);
        routes.put("GET driver/locations", driver::locations);

        routes.put("POST store/create", stores::create);
        routes.put("POST store/edit", stores::edit);
        routes.put("POST store/delete", stores::delete);
        routes.put("GET store/products", stores::products);
        routes.put("POST order/action", stores::action);
        routes.put("POST seller/orders", stores::sellerOrders);
        routes.put("POST seller/paid_orders", stores::sellerPaid);
        routes.put("POST seller/unpaid_orders", stores::sellerUnpaid);
        routes.put("POST seller/order", stores::sellerOrder);
        routes.put("POST orders/stores", stores::storeOrders);
        routes.put("POST paid_orders/stores", stores::storePaid);
        routes.put("POST unpaid_orders/stores", stores::storeUnpaid);
        routes.put("POST store/order", stores::storeOrder);
        routes.put("POST store/sales", stores::totalSales);
        routes.put("POST best_seller/stores", stores::bestSellers);

        routes.put("GET cart", order::cart);
        routes.put("POST cart/add", order::add);
        routes.put("POST cart/add-bulk", order::addBulk);
        routes.put("POST cart/edit", order::edit);
        routes.put("POST cart/delete", order::delete);
        routes.put("POST cart/delete-bulk", order::deleteBulk);
        routes.put("POST cart/offline", order::offline);
        routes.put("POST calc_delivery", order::calcDelivery);
        routes.put("POST checkout", order::checkout);
        routes.put("POST user/orders", order::myOrders);
        routes.put("POST order/details", order::details);
        routes.put("POST order/all/reports", order::reports);
        routes.put("POST order/report", order::report);
        routes.put("POST order/all/product-reports", order::productReports);
        routes.put("POST order/report-product", order::reportProduct);

        routes.put("POST products/filter", browse::filter);
        routes.put("GET product", browse::product);
        routes.put("GET ads", browse::banners);
        routes.put("GET category/data", browse::categoryData);
        routes.put("GET category/properties", browse::categoryProperties);
        routes.put("GET colors_sizes", browse::colorsSizes);
        routes.put("GET online_categories", browse::onlineCategories);
        routes.put("GET stores_categories", browse::storeCategories);
        routes.put("GET stores", browse::stores);
        routes.put("GET store", browse::store);
        routes.put("GET auto_complete", browse::autoComplete);
        routes.put("GET search", browse::search);
        routes.put("GET recently_view", browse::recent);
        routes.put("GET timeline", browse::timeline);
        routes.put("GET profile/followings", browse::followings);
        routes.put("GET profile/followers", browse::followers);
        routes.put("GET store/followers", browse::storeFollowers);
        routes.put("POST user/follow", browse::follow);
        routes.put("POST store/follow", browse::followStore);
    }

    /** "http://127.0.0.1:&lt;port&gt;/": the image base; the API base is this plus "api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri().replaceFirst("^/+", "");
        try {
            Req req = Req.read(session);
            synchronized (db) {
                byte[] image = session.getMethod() == Method.GET ? db.images.get(path) : null;
                if (image != null) {
                    String type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                    return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(image), image.length);
                }
                Route route = path.startsWith("api/") ? routes.get(session.getMethod() + " " + path.substring(4)) : null;
                if (route == null) {
                    throw Reply.fail(404, "No such endpoint: " + session.getMethod() + " /" + path);
                }
                return json(200, route.handle(req));
            }
        } catch (Reply.Fail fail) {
            return json(fail.status, fail.body);
        } catch (Exception e) {
            return json(500, Reply.fail(500, "Server error: " + e).body);
        }
    }

    private static Response json(final int code, JsonObject body) {
        Response.IStatus status = new Response.IStatus() {
            @Override
            public String getDescription() {
                return code + " " + (code == 200 ? "OK" : "Error");
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        };
        return newFixedLengthResponse(status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    /** Runs until stopped: {@code MarketServer [port, default 8080] [data file, default stubs/server/data.json]}. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        MarketServer server = new MarketServer(port, data);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Marketplace stand-in at " + server.baseUrl() + " (API " + server.baseUrl() + "api/)");
    }
}
