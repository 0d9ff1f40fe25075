/*
 * Wraps a single Category with an ErrorResp; unlike CategoryDetailsResponse, which holds the same
 * shape, it does not implement Serializable.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Category;
import com.zallatra.data.model.ErrorResp;

public class CategoriesPackageResponse {
    private ErrorResp Error;
    private Category Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Category getResponse() {
        return Response;
    }

    public void setResponse(Category response) {
        Response = response;
    }
}
