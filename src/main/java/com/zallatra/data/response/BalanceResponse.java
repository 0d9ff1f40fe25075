/*
 * Pairs an ErrorResp with a list of Balance entries; both start null and the setters keep the
 * references passed in without copying.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Balance;
import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class BalanceResponse {
    private ErrorResp Error;
    private ArrayList<Balance> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Balance> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Balance> response) {
        Response = response;
    }
}
