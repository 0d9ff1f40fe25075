/*
 * Holds an ErrorResp beside a ListsResponse payload and, like the other wrappers here, only stores
 * and returns the two references.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class ListsResp {

    private ErrorResp Error;
    private ListsResponse Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ListsResponse getResponse() {
        return Response;
    }

    public void setResponse(ListsResponse response) {
        Response = response;
    }
}
