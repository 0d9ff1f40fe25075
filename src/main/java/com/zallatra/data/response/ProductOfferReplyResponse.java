/*
 * Carries one ProductOffer as its payload next to an ErrorResp, unlike ProductOfferResponse, whose
 * payload is a ProductOfferResp holding a product, an offer list and a single offer.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.ProductOffer;

public class ProductOfferReplyResponse {

    private ErrorResp Error;
    private ProductOffer Response;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public ProductOffer getResponse() {
        return Response;
    }

    public void setResponse(ProductOffer response) {
        Response = response;
    }
}
