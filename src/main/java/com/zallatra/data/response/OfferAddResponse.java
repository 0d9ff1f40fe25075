/*
 * Wraps a single Offers object and an ErrorResp; it has the same fields as OfferDetailsResponse,
 * which holds an Offers payload in a separate class.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Offers;

public class OfferAddResponse {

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
