/*
 * Wraps one Calculation, whose totals are all strings, with an ErrorResp; both fields are null
 * until their setters run.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Calculation;
import com.zallatra.data.model.ErrorResp;

public class CalculationResponse {
    private ErrorResp Error;
    private Calculation Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Calculation getResponse() {
        return Response;
    }

    public void setResponse(Calculation response) {
        Response = response;
    }
}
