/*
 * Holds comment data for a product: the Ads product, a list of OffersComment entries, a single
 * OffersComment and a float rate, plus its own ErrorResp. The fields are independent plain storage
 * with getters and setters, and the list is shared by reference rather than copied.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ErrorResp;
import com.zallatra.data.model.OffersComment;

import java.util.ArrayList;

public class CommentsResponse {

    private ErrorResp Error;

    private Ads product;
    private ArrayList<OffersComment> comments;
    private OffersComment comment;
    /**
     * As a primitive float it reads 0.0 when never set, rather than null.
     */
    private float rate;

    public ErrorResp getError() {
        return Error;
    }

    public void setError(ErrorResp error) {
        Error = error;
    }

    public Ads getProduct() {
        return product;
    }

    public void setProduct(Ads product) {
        this.product = product;
    }

    public ArrayList<OffersComment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<OffersComment> comments) {
        this.comments = comments;
    }

    public OffersComment getComment() {
        return comment;
    }

    public void setComment(OffersComment comment) {
        this.comment = comment;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
}
