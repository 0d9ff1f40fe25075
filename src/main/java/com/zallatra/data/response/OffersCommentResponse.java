/*
 * Holds a list of OffersComment entries and an ErrorResp; the list comes in and goes out by
 * reference, and stays null, not empty, until setResponse is called.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.OffersComment;

import java.util.ArrayList;

public class OffersCommentResponse {

    private ArrayList<OffersComment> Response;
    private ErrorResp Error;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<OffersComment> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<OffersComment> response) {
        Response = response;
    }
}
