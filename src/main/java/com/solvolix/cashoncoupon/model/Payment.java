/*
 * Mutable record of one payment row: a serial number, a double amount, two timestamps (date and
 * paidOn) and a status string. Setters store values unchecked, and every object field stays null
 * until it is set.
 */
package com.solvolix.cashoncoupon.model;

import java.util.Date;

public class Payment {

    private int srNo;
    private double amount;
    private Date date;
    private Date paidOn;
    private String status;

    public int getSrNo() {
        return srNo;
    }

    public void setSrNo(int srNo) {
        this.srNo = srNo;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getPaidOn() {
        return paidOn;
    }

    public void setPaidOn(Date paidOn) {
        this.paidOn = paidOn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
