/*
 * Pairs an ErrorResp with a CountriesResp; both fields default to null and are read and written
 * only through the matching getter and setter.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class CountriesResponse {

    private ErrorResp Error;
    private CountriesResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public CountriesResp getResponse() {
        return Response;
    }

    public void setResponse(CountriesResp response) {
        Response = response;
    }

}
