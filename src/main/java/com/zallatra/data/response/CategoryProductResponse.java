/*
 * Wraps a CategoryProductResp payload with an ErrorResp and implements Serializable, which also
 * requires any non-null field value to be serializable.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

import java.io.Serializable;

public class CategoryProductResponse implements Serializable {
    private ErrorResp Error;
    private CategoryProductResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public CategoryProductResp getResponse() {
        return Response;
    }

    public void setResponse(CategoryProductResp response) {
        Response = response;
    }
}
