/*
 * Groups one Ads product with its ReportProductOrderResp2 report data and serves as the payload
 * carried by ReportProductOrderResponse; both fields stay null until set.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Ads;

public class ReportProductOrderResp {

    private Ads product;
    private ReportProductOrderResp2 reports;

    public Ads getProduct() {
        return product;
    }

    public void setProduct(Ads product) {
        this.product = product;
    }

    public ReportProductOrderResp2 getReports() {
        return reports;
    }

    public void setReports(ReportProductOrderResp2 reports) {
        this.reports = reports;
    }
}
