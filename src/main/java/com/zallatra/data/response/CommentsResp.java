/*
 * Carries an ErrorResp and a CommentsResponse; the inner CommentsResponse has its own Error field,
 * so an error may sit at either level independently.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class CommentsResp {

    private ErrorResp Error;
    private CommentsResponse Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public CommentsResponse getResponse() {
        return Response;
    }

    public void setResponse(CommentsResponse response) {
        Response = response;
    }
}
