/*
 * Pairs a BestSalesResp payload with an ErrorResp; its accessors list Response before Error, but
 * it behaves like the other wrappers, with both fields null until set.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

import java.io.Serializable;

public class StoreBestSellerResponse implements Serializable {

    private ErrorResp Error;
    private BestSalesResp Response;

    public BestSalesResp getResponse() {
        return Response;
    }

    public void setResponse(BestSalesResp response) {
        Response = response;
    }

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }
}
