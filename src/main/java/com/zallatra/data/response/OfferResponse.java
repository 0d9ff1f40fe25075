/*
 * Pairs an ErrorResp with an OfferResp payload; both fields are written and read only through
 * their own setter and getter, with no checks.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class OfferResponse {

    private ErrorResp Error;
    private OfferResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public OfferResp getResponse() {
        return Response;
    }

    public void setResponse(OfferResp response) {
        Response = response;
    }
}
