/*
 * Wraps one OrderDetails object together with an ErrorResp; the two fields are set independently,
 * and neither getter creates a default value when its field is null.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.OrderDetails;

public class OrdersDetailsResponse {

    private ErrorResp Error;
    private OrderDetails Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public OrderDetails getResponse() {
        return Response;
    }

    public void setResponse(OrderDetails response) {
        Response = response;
    }

}
