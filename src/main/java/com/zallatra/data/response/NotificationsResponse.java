/*
 * Pairs an ErrorResp with a NotificationsResp payload; nothing here inspects either value, so
 * callers decide how to treat an error or a missing payload.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class NotificationsResponse {

    private ErrorResp Error;
    private NotificationsResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public NotificationsResp getResponse() {
        return Response;
    }

    public void setResponse(NotificationsResp response) {
        Response = response;
    }

}
