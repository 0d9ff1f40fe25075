/*
 * Carries one Order as the payload next to an ErrorResp; the object does no work beyond storing
 * and returning these two references as given.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Order;

public class DriverOrderDetailsResponse {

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
