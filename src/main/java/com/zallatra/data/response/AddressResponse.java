/*
 * Pairs an ErrorResp with a list of Address entries; the list is kept by reference, so edits to it
 * after setResponse show through getResponse.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Address;
import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class AddressResponse {
    private ErrorResp Error;
    private ArrayList<Address> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Address> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Address> response) {
        Response = response;
    }
}
