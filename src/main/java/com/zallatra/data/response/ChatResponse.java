/*
 * Wraps one ChatResp payload with an ErrorResp; both fields are null until set and stored as
 * given.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class ChatResponse {
    private ErrorResp Error;
    private ChatResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ChatResp getResponse() {
        return Response;
    }

    public void setResponse(ChatResp response) {
        Response = response;
    }
}
