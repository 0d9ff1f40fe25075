package com.zallatra.data.response;

/**
 * The payload of BestSellerResponse: a page of sold products and the sales total (a String as
 * sent). Both are null until set.
 */
public class BestSellerResp {
    private AdsResponse sales;
    private String total;

    public AdsResponse getSales() {
        return sales;
    }

    public void setSales(AdsResponse sales) {
        this.sales = sales;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
