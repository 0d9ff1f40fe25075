/*
 * Holds an ErrorResp next to a ColorsSizesResponse; the getters return whatever was last set, null
 * by default, with no checks between the two.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class ColorsSizesResp {

    private ErrorResp Error;
    private ColorsSizesResponse Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ColorsSizesResponse getResponse() {
        return Response;
    }

    public void setResponse(ColorsSizesResponse response) {
        Response = response;
    }
}
