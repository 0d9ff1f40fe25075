package com.zallatra.data.response;

/**
 * Named only in the parameters of OnOrderDetailsClickListener, which nothing implements; it
 * declares no fields.
 */
public class OrderDetailsAdsResp {
}
