/*
 * Pairs an ErrorResp with a list of City objects; the list is stored and returned by reference,
 * and it stays null until setResponse is called.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.City;
import com.zallatra.data.model.ErrorResp;

import java.util.ArrayList;

public class CityResponse {

    private ErrorResp Error;
    private ArrayList<City> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<City> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<City> response) {
        Response = response;
    }
}
