/*
 * Wraps a Home payload and an ErrorResp and implements Serializable, so Java serialization of an
 * instance also needs each non-null field's type to be serializable at run time.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Home;

import java.io.Serializable;

public class HomeResponse implements Serializable {

    private ErrorResp Error;
    private Home Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Home getResponse() {
        return Response;
    }

    public void setResponse(Home response) {
        Response = response;
    }
}
