/*
 * Pairs an ErrorResp with a FilterListResp payload; each setter overwrites the previous reference
 * and each getter hands back the current one unchanged.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class FilterListResponse {

    private ErrorResp Error;
    private FilterListResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public FilterListResp getResponse() {
        return Response;
    }

    public void setResponse(FilterListResp response) {
        Response = response;
    }
}
