/*
 * Pairs an ErrorResp with a SearchResp payload; either field may be null, and so may each of the
 * user, store and category sections inside the payload.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

import java.io.Serializable;

public class SearchResponse implements Serializable {

    private ErrorResp Error;
    private SearchResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public SearchResp getResponse() {
        return Response;
    }

    public void setResponse(SearchResp response) {
        Response = response;
    }
}
