/*
 * Pairs an ErrorResp with a list of Images entries; the list is stored as given, so an empty list
 * and null stay distinct.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Images;

import java.util.ArrayList;

public class BannerAdsResponse {
    private ErrorResp Error;
    private ArrayList<Images> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Images> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Images> response) {
        Response = response;
    }
}
