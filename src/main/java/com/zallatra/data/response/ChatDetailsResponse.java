/*
 * Wraps ChatDetailsResp2 with an ErrorResp, so the messages are reached by
 * getResponse().getMessages(), two levels down.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class ChatDetailsResponse {
    private ErrorResp Error;
    private ChatDetailsResp2 Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ChatDetailsResp2 getResponse() {
        return Response;
    }

    public void setResponse(ChatDetailsResp2 response) {
        Response = response;
    }
}
