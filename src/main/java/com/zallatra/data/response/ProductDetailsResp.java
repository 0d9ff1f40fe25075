/*
 * Wraps a single Ads object as the payload together with an ErrorResp; both are plain references
 * that the setters replace and the getters return unchanged.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ErrorResp;

public class ProductDetailsResp {

    private ErrorResp Error;
    private Ads Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Ads getResponse() {
        return Response;
    }

    public void setResponse(Ads response) {
        Response = response;
    }
}
