/*
 * Groups a store with its list of OffersComment entries and carries its own ErrorResp; it serves
 * as the payload inside StoreCommentsResp.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.OffersComment;
import com.zallatra.data.model.Stores;

import java.util.ArrayList;

public class StoreCommentsResponse {

    /**
     * Separate from the Error of any enclosing StoreCommentsResp; setting one leaves the other
     * unchanged.
     */
    private ErrorResp Error;
    private Stores store;
    private ArrayList<OffersComment> comments;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Stores getStore() {
        return store;
    }

    public void setStore(Stores store) {
        this.store = store;
    }

    public ArrayList<OffersComment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<OffersComment> comments) {
        this.comments = comments;
    }
}
