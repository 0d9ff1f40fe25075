package com.zallatra.data.model;

import java.io.Serializable;

/**
 * The payload of OrdersDetailsResponse. No screen reads it (order details arrive as Order through
 * DriverOrderDetailsResponse and StoreOrderDetailsResponse), so it declares no fields and Gson
 * ignores every key of the JSON.
 */
public class OrderDetails implements Serializable {
}
