/*
 * Wraps a single Customer together with an ErrorResp; the setters store any value, null included,
 * and the getters return that same object without copying.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Customer;
import com.zallatra.data.model.ErrorResp;

public class CustomerResponse {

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
