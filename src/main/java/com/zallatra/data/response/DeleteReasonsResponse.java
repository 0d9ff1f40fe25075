/*
 * Pairs an ErrorResp with a list of AdsDelete entries; the list is kept by reference, so a caller
 * changing the returned list changes this object's contents too.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.AdsDelete;
import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class DeleteReasonsResponse {

    private ErrorResp Error;
    private ArrayList<AdsDelete> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<AdsDelete> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<AdsDelete> response) {
        Response = response;
    }

}
