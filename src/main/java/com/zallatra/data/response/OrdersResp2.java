package com.zallatra.data.response;

/**
 * The payload of OrdersResponse: a page of orders and their total (a String as sent). Both are
 * null until set.
 */
public class OrdersResp2 {
    private OrdersResp orders;
    private String total;

    public OrdersResp getOrders() {
        return orders;
    }

    public void setOrders(OrdersResp orders) {
        this.orders = orders;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
