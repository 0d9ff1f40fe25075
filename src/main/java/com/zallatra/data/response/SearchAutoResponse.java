/*
 * Pairs an ErrorResp with a list of plain strings as its payload; the list reference is kept and
 * returned unchanged, and reads as null while unset.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class SearchAutoResponse {

    private ErrorResp Error;
    private ArrayList<String> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<String> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<String> response) {
        Response = response;
    }
}
