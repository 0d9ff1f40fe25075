/*
 * Wraps a ReportProductOrderResp payload, which nests the product and its reports, beside an
 * ErrorResp; nothing is checked, so either field may be null.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;

public class ReportProductOrderResponse {

    private ErrorResp Error;
    private ReportProductOrderResp Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ReportProductOrderResp getResponse() {
        return Response;
    }

    public void setResponse(ReportProductOrderResp response) {
        Response = response;
    }
}
