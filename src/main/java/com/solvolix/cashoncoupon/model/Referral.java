/*
 * Holds one referred user as shown in the referral list: name, email, and the join time parsed
 * from the server's created_at.
 */
package com.solvolix.cashoncoupon.model;

import java.util.Date;

public class Referral {

    private String name;
    private String email;
    private Date date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
