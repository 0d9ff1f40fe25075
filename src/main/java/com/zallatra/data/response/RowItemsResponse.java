/*
 * Pairs an ErrorResp with a plain list of RowItems, unlike RowItemsResp, which keeps the list
 * under rows; both fields are null until set.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.RowItems;

import java.util.ArrayList;

public class RowItemsResponse {

    private ErrorResp Error;
    private ArrayList<RowItems> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<RowItems> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<RowItems> response) {
        Response = response;
    }
}
