/*
 * Pairs an ErrorResp with a list of Package objects kept by reference and null until set; the
 * imported model Package shadows java.lang.Package within this file.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Package;

import java.util.ArrayList;

public class PackageResponse {

    private ErrorResp Error;
    private ArrayList<Package> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Package> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Package> response) {
        Response = response;
    }
}
