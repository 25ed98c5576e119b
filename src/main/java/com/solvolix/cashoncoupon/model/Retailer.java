/*
 * Bean for a retailer with an id, a name and a cashback value kept as text. The one-argument
 * constructor sets only the id, so name and cashback stay null until set.
 */
package com.solvolix.cashoncoupon.model;

public class Retailer {

    private int id;
    private String name;
    private String cashback;

    public Retailer() {
    }

    public Retailer(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCashback() {
        return cashback;
    }

    public void setCashback(String cashback) {
        this.cashback = cashback;
    }
}
