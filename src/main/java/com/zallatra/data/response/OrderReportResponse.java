/*
 * Pairs an ErrorResp with a list of Chat entries as the payload; the list reference is shared with
 * whoever set it, so later changes on either side show here.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Chat;
import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class OrderReportResponse {

    private ArrayList<Chat> Response;
    private ErrorResp Error;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Chat> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Chat> response) {
        Response = response;
    }
}
