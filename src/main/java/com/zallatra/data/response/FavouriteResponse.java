/*
 * Stores an ErrorResp and a FavouriteResp payload as two independent fields; reading either before
 * it is set yields null, since no constructor fills them.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class FavouriteResponse {

    private ErrorResp Error;
    private FavouriteResp Response;


    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public FavouriteResp getResponse() {
        return Response;
    }

    public void setResponse(FavouriteResp response) {
        Response = response;
    }
}
