package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A reward of RewardResponse: the points it costs and the price it is worth. Both are null until
 * set.
 */
public class Reward implements Serializable {
    private Balance point;
    private String price;

    /**
     * The points record of the reward, not a number: callers read its getPoints(). It has the
     * same points key as a balance package, so that class holds it. Null when the payload has none.
     */
    public Balance getPoint() {
        return point;
    }

    public void setPoint(Balance point) {
        this.point = point;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
