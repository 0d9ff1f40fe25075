/*
 * Pairs an ErrorResp with a list of APIs entries; both start null, and the setters keep the given
 * references rather than copying them.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.APIs;
import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class APIsResponse {
    private ErrorResp Error;
    private ArrayList<APIs> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<APIs> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<APIs> response) {
        Response = response;
    }
}
