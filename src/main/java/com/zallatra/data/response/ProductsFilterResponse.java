/*
 * Carries the result of a product filter request: an ErrorResp describing a failure, or a
 * ProductsFilterResp payload, each null until its setter runs.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

import java.io.Serializable;

public class ProductsFilterResponse implements Serializable{

    private ErrorResp Error;
    private ProductsFilterResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ProductsFilterResp getResponse() {
        return Response;
    }

    public void setResponse(ProductsFilterResp response) {
        Response = response;
    }
}
