/*
 * Pairs an ErrorResp with a StoresResponse payload; it keeps the object it is given, and either
 * field reads as null until set.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class StoresResp {

    private ErrorResp Error;
    private StoresResponse Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public StoresResponse getResponse() {
        return Response;
    }

    public void setResponse(StoresResponse response) {
        Response = response;
    }
}
