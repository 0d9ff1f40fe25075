/*
 * Wraps one BestSellerResp payload, a type from this package, together with an ErrorResp; both
 * fields stay null until set.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class BestSellerResponse {
    private ErrorResp Error;
    private BestSellerResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public BestSellerResp getResponse() {
        return Response;
    }

    public void setResponse(BestSellerResp response) {
        Response = response;
    }
}
