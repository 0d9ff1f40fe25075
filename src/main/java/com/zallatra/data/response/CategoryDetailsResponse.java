/*
 * Wraps a single Category with an ErrorResp and implements Serializable; Java serialization
 * succeeds only if any non-null ErrorResp and Category it holds are serializable too.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Category;
import com.zallatra.data.model.ErrorResp;

import java.io.Serializable;

public class CategoryDetailsResponse implements Serializable {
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
