/*
 * Wraps one CartRepResponse payload with an ErrorResp; both fields start null and are stored by
 * reference.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class CartResponse {
    private ErrorResp Error;
    private CartRepResponse Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public CartRepResponse getResponse() {
        return Response;
    }

    public void setResponse(CartRepResponse response) {
        Response = response;
    }
}
