/*
 * Plain holder for one offer: a numeric id, a title, a creation time and the Retailer it belongs
 * to. Setters store values without checks, so unset fields read as 0 or null.
 */
package com.solvolix.cashoncoupon.model;

import java.util.Date;

public class Offer {

    private int id;
    private String title;
    private Date createdAt;
    private Retailer retailer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Retailer getRetailer() {
        return retailer;
    }

    public void setRetailer(Retailer retailer) {
        this.retailer = retailer;
    }
}
