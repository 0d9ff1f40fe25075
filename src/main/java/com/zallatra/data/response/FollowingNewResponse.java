/*
 * Holds a list of Customer objects with an ErrorResp; unlike FollowingResp it keeps the customers
 * directly as a list, passed in and out by reference rather than copied.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Customer;
import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class FollowingNewResponse {

    private ArrayList<Customer> Response;
    private ErrorResp Error;


    public ArrayList<Customer> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Customer> response) {
        Response = response;
    }

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }
}
