package com.zallatra.data.response;

/**
 * The payload of CartCheckoutResp: the id of the order just placed, 0 until set.
 */
public class CartCheckoutResponse {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
