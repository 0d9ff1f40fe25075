/*
 * Pairs an ErrorResp with an OrdersResp2 payload, which is a different payload type from the
 * OrdersResp carried by OrdersResponse2.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class OrdersResponse {

    private ErrorResp Error;
    private OrdersResp2 Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public OrdersResp2 getResponse() {
        return Response;
    }

    public void setResponse(OrdersResp2 response) {
        Response = response;
    }
}
