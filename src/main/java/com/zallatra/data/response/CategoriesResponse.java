/*
 * Pairs an ErrorResp with a list of Category entries; both start null, and the list is kept by
 * reference, not copied.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Category;
import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class CategoriesResponse {
    private ErrorResp Error;
    private ArrayList<Category> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Category> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Category> response) {
        Response = response;
    }
}
