/*
 * Plain holder for a login reply: one customer object plus four strings, each written and read
 * only through its own getter and setter, with no checks or copies.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Customer;

/**
 * The payload of LoginResponse. user_id is a String (it is passed on as a String extra); every
 * field is null until set.
 */
public class LoginResp {
    /**
     * The setter stores the given object itself, so later changes to that customer show through
     * getUser.
     */
    private Customer user;
    /**
     * Held apart from user, so it can be read even while user is null.
     */
    private String user_id;
    private String mobile;
    private String random_activation;
    private String verification_code;

    public Customer getUser() {
        return user;
    }

    public void setUser(Customer user) {
        this.user = user;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRandom_activation() {
        return random_activation;
    }

    public void setRandom_activation(String random_activation) {
        this.random_activation = random_activation;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }
}
