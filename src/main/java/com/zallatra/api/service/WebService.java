package com.zallatra.api.service;

import com.zallatra.app.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's single Retrofit client. Router methods return RxJava 1 Observables and read their
 * JSON with a default Gson.
 */
public class WebService {

    private static final WebService instance = new WebService();

    private Router router;
    private String baseUrl;

    public static WebService getInstance() {
        return instance;
    }

    /**
     * Built on first use, and built again when Constants.API_BASE_URL has changed since.
     */
    public Router getRouter() {
        if (router == null || !Constants.API_BASE_URL.equals(baseUrl)) {
            baseUrl = Constants.API_BASE_URL;
            router = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Router.class);
        }
        return router;
    }
}
