/*
 * Holds an ErrorResp beside a SearchRecentlyResp payload; because the class is Serializable, Java
 * serialization of an instance succeeds only if both field values are serializable at runtime.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

import java.io.Serializable;

public class SearchRecentlyResponse implements Serializable {

    private ErrorResp Error;
    private SearchRecentlyResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public SearchRecentlyResp getResponse() {
        return Response;
    }

    public void setResponse(SearchRecentlyResp response) {
        Response = response;
    }
}
