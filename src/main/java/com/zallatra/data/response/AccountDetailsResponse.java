/*
 * Wraps one AccountDetailsResp payload with an ErrorResp; either field may be null, since neither
 * has a default or a check.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class AccountDetailsResponse {
    private ErrorResp Error;
    private AccountDetailsResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public AccountDetailsResp getResponse() {
        return Response;
    }

    public void setResponse(AccountDetailsResp response) {
        Response = response;
    }
}
