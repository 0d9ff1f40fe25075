/*
 * Holds only an ErrorResp and no payload, so Error is the only data it carries.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class TokenResponse {

    private ErrorResp Error;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }
}
