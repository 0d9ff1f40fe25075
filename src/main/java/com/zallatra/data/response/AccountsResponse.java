/*
 * Pairs an ErrorResp with a list of Accounts entries, a different type from the Account list
 * inside AccountDetailsResp; both fields start null.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Accounts;
import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class AccountsResponse {
    private ErrorResp Error;
    private ArrayList<Accounts> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Accounts> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Accounts> response) {
        Response = response;
    }
}
