/*
 * Pairs an ErrorResp with a list of Properties; the getters hand back the stored references, so
 * changes made to the returned list show up here too.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Properties;

import java.util.ArrayList;

public class PropertiesResponse {

    private ErrorResp Error;
    private ArrayList<Properties> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Properties> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Properties> response) {
        Response = response;
    }
}
