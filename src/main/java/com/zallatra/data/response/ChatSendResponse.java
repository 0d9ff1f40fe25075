/*
 * Wraps a single Chat object with an ErrorResp; both fields are null until their setters run.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Chat;
import com.zallatra.data.model.ErrorResp;

public class ChatSendResponse {
    private ErrorResp Error;
    private Chat Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Chat getResponse() {
        return Response;
    }

    public void setResponse(Chat response) {
        Response = response;
    }
}
