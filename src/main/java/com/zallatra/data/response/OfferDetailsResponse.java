/*
 * Carries one Offers object with an ErrorResp; getResponse returns the same instance that
 * setResponse stored, so edits to it are seen by every holder.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Offers;

public class OfferDetailsResponse {

    private ErrorResp Error;
    private Offers Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Offers getResponse() {
        return Response;
    }

    public void setResponse(Offers response) {
        Response = response;
    }
}
