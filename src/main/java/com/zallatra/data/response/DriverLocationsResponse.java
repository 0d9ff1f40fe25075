/*
 * Holds an ErrorResp alongside a DriverLocationsResp payload; neither field is checked or derived,
 * and each stays null until its own setter has been called.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class DriverLocationsResponse {

    private ErrorResp Error;
    private DriverLocationsResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public DriverLocationsResp getResponse() {
        return Response;
    }

    public void setResponse(DriverLocationsResp response) {
        Response = response;
    }

}
