package com.zallatra.data.model;

import java.io.Serializable;

/**
 * The Error object of every response. status is the success flag and starts at false, code starts
 * at 0, desc is the message and token is sent only at login; both are null until set.
 */
public class ErrorResp implements Serializable {
    private boolean status;
    private int code;
    private String desc;
    private String token;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
