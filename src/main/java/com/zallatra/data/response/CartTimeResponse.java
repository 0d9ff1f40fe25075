/*
 * Pairs an ErrorResp with a plain list of strings; the strings are kept as given, with no parsing
 * or ordering applied.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class CartTimeResponse {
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
