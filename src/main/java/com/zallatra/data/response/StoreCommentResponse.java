/*
 * Carries a single OffersComment as its payload beside an ErrorResp, whereas StoreCommentsResponse
 * holds a list of comments together with their store.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.OffersComment;

public class StoreCommentResponse {

    private ErrorResp Error;
    private OffersComment Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public OffersComment getResponse() {
        return Response;
    }

    public void setResponse(OffersComment response) {
        Response = response;
    }
}
