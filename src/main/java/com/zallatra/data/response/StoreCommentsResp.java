/*
 * Wraps a StoreCommentsResponse payload beside an ErrorResp, so an error can appear both here and
 * in the nested object's own Error field.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class StoreCommentsResp {

    private ErrorResp Error;
    private StoreCommentsResponse Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public StoreCommentsResponse getResponse() {
        return Response;
    }

    public void setResponse(StoreCommentsResponse response) {
        Response = response;
    }
}
