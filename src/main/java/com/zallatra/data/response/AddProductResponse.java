/*
 * Wraps a single Ads object with an ErrorResp; the setters store the given references and neither
 * field is checked for null.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ErrorResp;

public class AddProductResponse {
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
