/*
 * Pairs an ErrorResp with a single Stores record as its payload, while StoreResponse carries a
 * list of such records; both fields stay null until set.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Stores;

public class StoreDetailsResponse {

    private ErrorResp Error;
    private Stores Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Stores getResponse() {
        return Response;
    }

    public void setResponse(Stores response) {
        Response = response;
    }
}
