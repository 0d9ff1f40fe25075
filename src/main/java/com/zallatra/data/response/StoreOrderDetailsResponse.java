/*
 * Carries one Order as its payload beside an ErrorResp; it keeps the reference it is given and
 * does no validation, so either field may be null.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Order;

public class StoreOrderDetailsResponse {

    private ErrorResp Error;
    private Order Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Order getResponse() {
        return Response;
    }

    public void setResponse(Order response) {
        Response = response;
    }
}
