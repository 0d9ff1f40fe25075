/*
 * Groups a list of Stores with two text notes and its own ErrorResp, and serves as the payload
 * inside StoresListResponse.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Stores;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an instance succeeds only if the ErrorResp and every Stores element in the
 * list are serializable too.
 */
public class StoresListResp implements Serializable {

    private ErrorResp Error;
    private String note;
    private String offline_note;
    /**
     * Named stores rather than Response, unlike the list field in StoreResponse.
     */
    private ArrayList<Stores> stores;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Stores> getStores() {
        return stores;
    }

    public void setStores(ArrayList<Stores> stores) {
        this.stores = stores;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOffline_note() {
        return offline_note;
    }

    public void setOffline_note(String offline_note) {
        this.offline_note = offline_note;
    }
}
