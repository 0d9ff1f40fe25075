/*
 * Wraps an AdsMyResponse with an ErrorResp, so the three ad groups sit one level below
 * getResponse.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class AdsResp {
    private ErrorResp Error;
    private AdsMyResponse Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public AdsMyResponse getResponse() {
        return Response;
    }

    public void setResponse(AdsMyResponse response) {
        Response = response;
    }
}
