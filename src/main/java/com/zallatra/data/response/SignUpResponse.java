/*
 * Carries the outcome of a sign-up as an ErrorResp or a Customer record payload, storing whatever
 * it is given without any checks.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Customer;
import com.zallatra.data.model.ErrorResp;

public class SignUpResponse {

    private ErrorResp Error;
    private Customer Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Customer getResponse() {
        return Response;
    }

    public void setResponse(Customer response) {
        Response = response;
    }
}
