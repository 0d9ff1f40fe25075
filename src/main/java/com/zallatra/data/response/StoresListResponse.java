/*
 * Wraps a StoresListResp payload beside an ErrorResp, so the store list and notes sit one level
 * down next to an error field of their own.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class StoresListResponse {

    private ErrorResp Error;
    private StoresListResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public StoresListResp getResponse() {
        return Response;
    }

    public void setResponse(StoresListResp response) {
        Response = response;
    }
}
