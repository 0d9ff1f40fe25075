/*
 * Pairs an ErrorResp with a list of Terms entries; the list keeps the same reference it was set
 * with, so outside changes to it show here.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Terms;

import java.util.ArrayList;

public class TermsResponse {

    private ErrorResp Error;
    private ArrayList<Terms> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Terms> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Terms> response) {
        Response = response;
    }
}
