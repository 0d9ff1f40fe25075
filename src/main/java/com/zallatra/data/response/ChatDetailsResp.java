package com.zallatra.data.response;

import com.zallatra.data.model.Chat;

import java.util.ArrayList;

/**
 * The messages of ChatDetailsResp2: one page of a conversation, null until set.
 */
public class ChatDetailsResp {
    private ArrayList<Chat> data;

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<Chat> getData() {
        return data;
    }

    public void setData(ArrayList<Chat> data) {
        this.data = data;
    }
}
