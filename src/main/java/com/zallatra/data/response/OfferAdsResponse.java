/*
 * Pairs an OfferAdsResp payload with an ErrorResp, declared payload first; that order changes
 * nothing about how the getters and setters behave.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class OfferAdsResponse {

    private OfferAdsResp Response;
    private ErrorResp Error;

    public OfferAdsResp getResponse() {
        return Response;
    }

    public void setResponse(OfferAdsResp response) {
        Response = response;
    }

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }
}
