/*
 * Carries an ErrorResp and a boolean result; the primitive defaults to false, so an unset result
 * reads the same as false.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class AdsCountResponse {
    private ErrorResp Error;
    private boolean Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public boolean isResponse() {
        return Response;
    }

    public void setResponse(boolean response) {
        Response = response;
    }
}
