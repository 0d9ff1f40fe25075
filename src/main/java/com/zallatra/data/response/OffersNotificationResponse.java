/*
 * Wraps a list of OfferNotification items with an ErrorResp; callers must check the list for null
 * before iterating, because no empty list is created here when none is set.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.OfferNotification;

import java.util.ArrayList;

public class OffersNotificationResponse {

    private ArrayList<OfferNotification> Response;
    private ErrorResp Error;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<OfferNotification> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<OfferNotification> response) {
        Response = response;
    }
}
