/*
 * Pairs an ErrorResp with a ProductOfferResp payload; each getter returns the reference last
 * passed to its setter, or null if none was.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class ProductOfferResponse {

    private ErrorResp Error;
    private ProductOfferResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ProductOfferResp getResponse() {
        return Response;
    }

    public void setResponse(ProductOfferResp response) {
        Response = response;
    }
}
