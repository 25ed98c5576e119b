/*
 * Formats dates as short display strings, returning an empty string instead of throwing when
 * formatting fails.
 */
package com.solvolix.cashoncoupon.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDateUtils {

    public static String getFormatedDate(Date dateTime){
        String formateDate = "";
        try {
            // Creating a new formatter on each call avoids sharing a SimpleDateFormat, which is
            // not thread-safe; output uses the default locale and time zone, e.g. Jan 5.
            SimpleDateFormat dtf = new SimpleDateFormat("MMM d");
            formateDate = dtf.format(dateTime);
        }catch (Exception e){

        }
        return formateDate;
    }

    public static String getFormatedDatePaymentTransaction(Date dateTime){
        String formateDate = "";
        try {
            SimpleDateFormat dtf = new SimpleDateFormat("MMM d, yyyy");
            formateDate = dtf.format(dateTime);
        }catch (Exception e){

        }
        return formateDate;
    }
}
