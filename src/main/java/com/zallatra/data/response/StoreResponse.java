/*
 * Pairs an ErrorResp with a flat list of Stores and two text notes, the same data StoresListResp
 * keeps, except that the list sits directly in Response.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.Stores;

import java.util.ArrayList;

public class StoreResponse {

    private ErrorResp Error;
    private ArrayList<Stores> Response;
    /**
     * Both notes are plain strings with no default value, so they read as null unless their
     * setters are called.
     */
    private String note;
    private String offline_note;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ArrayList<Stores> getResponse() {
        return Response;
    }

    public void setResponse(ArrayList<Stores> response) {
        Response = response;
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
