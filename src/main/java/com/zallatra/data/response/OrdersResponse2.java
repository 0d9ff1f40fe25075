/*
 * Holds an ErrorResp and an OrdersResp payload, the same pair DriverOrdersResponse holds; the two
 * classes differ only in name.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class OrdersResponse2 {

    private ErrorResp Error;
    private OrdersResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public OrdersResp getResponse() {
        return Response;
    }

    public void setResponse(OrdersResp response) {
        Response = response;
    }

}
