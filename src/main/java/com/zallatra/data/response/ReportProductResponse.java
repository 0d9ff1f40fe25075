/*
 * Holds an ErrorResp and a ReportProductResp payload, with the Ads product stored alongside them
 * rather than nested the way ReportProductOrderResp nests it.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ErrorResp;

public class ReportProductResponse {

    private ErrorResp Error;
    private ReportProductResp Response;
    /**
     * Null until setProduct is called, and nothing in this class ties it to Response.
     */
    private Ads Product;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ReportProductResp getResponse() {
        return Response;
    }

    public void setResponse(ReportProductResp response) {
        Response = response;
    }

    public Ads getProduct() {
        return Product;
    }

    public void setProduct(Ads product) {
        Product = product;
    }
}
