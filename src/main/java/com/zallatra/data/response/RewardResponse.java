/*
 * Pairs an ErrorResp with a list of Reward entries; the list is stored and returned as the same
 * reference, so it is not copied or checked here.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Reward;

import java.util.ArrayList;

public class RewardResponse {

    private ErrorResp Error;
    private ArrayList<Reward> Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Reward> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Reward> response) {
        Response = response;
    }
}
