/*
 * Carries eight totals, each kept as a String with no parsing or arithmetic, so any number
 * conversion and formatting are up to the caller; the class only stores and returns values.
 */
package com.zallatra.data.model;

import java.io.Serializable;

/**
 * Every field is a String, so a total that was never set stays null rather than reading as zero.
 */
public class Calculation implements Serializable {
    /**
     * Paid and unpaid amounts sit in separate fields, and nothing here checks that they add up to
     * total, so a caller summing them must parse each one and handle null.
     */
    private String total_paid;
    private String total_unpaid;
    private String total_paid_transaction;
    private String total_unpaid_transaction;
    private String total;
    private String total_profit_paid;
    private String total_profit_unpaid;
    /**
     * Stored as a single String, so any count or list it carries must be parsed by the reader.
     */
    private String transactions;

    public String getTotal_paid_transaction() {
        return total_paid_transaction;
    }

    public void setTotal_paid_transaction(String total_paid_transaction) {
        this.total_paid_transaction = total_paid_transaction;
    }

    public String getTotal_unpaid_transaction() {
        return total_unpaid_transaction;
    }

    public void setTotal_unpaid_transaction(String total_unpaid_transaction) {
        this.total_unpaid_transaction = total_unpaid_transaction;
    }

    public String getTransactions() {
        return transactions;
    }

    public void setTransactions(String transactions) {
        this.transactions = transactions;
    }

    public String getTotal_paid() {
        return total_paid;
    }

    public void setTotal_paid(String total_paid) {
        this.total_paid = total_paid;
    }

    public String getTotal_unpaid() {
        return total_unpaid;
    }

    public void setTotal_unpaid(String total_unpaid) {
        this.total_unpaid = total_unpaid;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal_profit_paid() {
        return total_profit_paid;
    }

    public void setTotal_profit_paid(String total_profit_paid) {
        this.total_profit_paid = total_profit_paid;
    }

    public String getTotal_profit_unpaid() {
        return total_profit_unpaid;
    }

    public void setTotal_profit_unpaid(String total_profit_unpaid) {
        this.total_profit_unpaid = total_profit_unpaid;
    }
}
