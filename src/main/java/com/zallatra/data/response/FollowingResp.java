/*
 * Pairs an ErrorResp with a FollowingResponse payload; both references are plain storage, with no
 * rule that one must be null when the other is set.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class FollowingResp {

    private ErrorResp Error;
    private FollowingResponse Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public FollowingResponse getResponse() {
        return Response;
    }

    public void setResponse(FollowingResponse response) {
        Response = response;
    }

}
