/*
 * Wraps a CartCheckoutResponse payload with an ErrorResp; here the Resp-named class is the outer
 * wrapper and the Response-named one is the payload.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class CartCheckoutResp {
    private ErrorResp Error;
    private CartCheckoutResponse Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public CartCheckoutResponse getResponse() {
        return Response;
    }

    public void setResponse(CartCheckoutResponse response) {
        Response = response;
    }
}
