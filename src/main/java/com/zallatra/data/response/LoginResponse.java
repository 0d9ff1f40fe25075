/*
 * Besides the usual ErrorResp and LoginResp payload, carries random_activation and
 * verification_code as top-level strings, kept outside the payload object.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class LoginResponse {

    private ErrorResp Error;
    /**
     * Both strings are independent of Response; they can be set while Response is null, and each
     * returns null until its own setter runs.
     */
    private String random_activation;
    private String verification_code;

    private LoginResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public LoginResp getResponse() {
        return Response;
    }

    public void setResponse(LoginResp response) {
        Response = response;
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
