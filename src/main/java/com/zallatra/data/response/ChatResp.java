package com.zallatra.data.response;

import com.zallatra.data.model.Chat;

import java.util.ArrayList;

/**
 * The payload of ChatResponse: one page of the inbox, with the paging block under meta. Both are
 * null until set.
 */
public class ChatResp {
    private ArrayList<Chat> data;
    private Meta meta;

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<Chat> getData() {
        return data;
    }

    public void setData(ArrayList<Chat> data) {
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * The paging block of the inbox; last_page is 0 until set.
     */
    public static class Meta {
        private int last_page;

        public int getLast_page() {
            return last_page;
        }

        public void setLast_page(int last_page) {
            this.last_page = last_page;
        }
    }
}
