/*
 * Pairs an ErrorResp with a UserCounts payload; like the other wrappers, it stores and returns the
 * given references as they are, with both defaulting to null.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.UserCounts;

public class UserCountResponse {

    private ErrorResp Error;
    private UserCounts Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public UserCounts getResponse() {
        return Response;
    }

    public void setResponse(UserCounts response) {
        Response = response;
    }
}
