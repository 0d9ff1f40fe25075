/*
 * Wraps one call's result as an ErrorResp and a CheckoutResp side by side; both start null, and
 * nothing here requires exactly one of them to be set.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class CheckoutResponse {

    private ErrorResp Error;
    private CheckoutResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public CheckoutResp getResponse() {
        return Response;
    }

    public void setResponse(CheckoutResp response) {
        Response = response;
    }
}
