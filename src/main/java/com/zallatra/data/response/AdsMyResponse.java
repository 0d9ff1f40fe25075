/*
 * Splits ads into active, passive and expired groups, each an AdsResponse that may be null on its
 * own.
 */
package com.zallatra.data.response;

public class AdsMyResponse {
    /**
     * Each group is independent; setting one leaves the others as they were.
     */
    private AdsResponse active;
    private AdsResponse passive;
    private AdsResponse expired;

    public AdsResponse getActive() {
        return active;
    }

    public void setActive(AdsResponse active) {
        this.active = active;
    }

    public AdsResponse getPassive() {
        return passive;
    }

    public void setPassive(AdsResponse passive) {
        this.passive = passive;
    }

    public AdsResponse getExpired() {
        return expired;
    }

    public void setExpired(AdsResponse expired) {
        this.expired = expired;
    }
}
