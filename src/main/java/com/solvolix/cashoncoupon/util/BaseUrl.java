/*
 * Builds the absolute URLs of the app's web endpoints by joining a host with fixed paths, most of
 * them under /android/ plus a version segment. The host comes from the system property
 * cashoncoupon.api when the class is initialized, so setting the property later has no effect.
 * Both fields are static and non-final, and every getter reads their current values on each call.
 */
package com.solvolix.cashoncoupon.util;

public class BaseUrl {

    /**
     * If the property is absent the default host is used; it should carry no trailing slash, since
     * every path below starts with one.
     */
    private static String baseUrl = System.getProperty("cashoncoupon.api", "https://api-host.example");
    /**
     * This single value sets the version segment of every /android/ route, e.g. getHotOfferUrl
     * yields host + /android/v14/hot-offer.
     */
    private static String version = "v14";

    public static String getRetailerLogoUrl() {

        // Image routes are unversioned and end with a slash, so a name appended to the result
        // forms the next path segment.
        return baseUrl + "/img/app-logo/";
    }

    public static String getCategoryImgUrl() {

        return baseUrl + "/img/app-category/";
    }

    public static String getHotOfferUrl() {

        return baseUrl + "/android/" + version + "/hot-offer";
    }

    public static String getMobCompOfferUrl() {

        return baseUrl + "/android/" + version + "/mob-comp-offer";
    }

    public static String getSavedOfferUrl() {

        return baseUrl + "/android/" + version + "/saved-offer/";
    }

    public static String getRetailerUrl() {

        return baseUrl + "/android/" + version + "/retailer";
    }

    public static String getOfferDetailUrl() {

        return baseUrl + "/android/" + version + "/offer-detail/";
    }

    public static String getRetailerOfferUrl() {

        return baseUrl + "/android/" + version + "/retailer-offer/";
    }

    public static String getTokenUrl() {

        return baseUrl + "/android/" + version + "/android-token";
    }

    public static String postLoginUrl() {

        return baseUrl + "/android/" + version + "/android-login";
    }

    public static String postRegisterUrl() {

        // The literal split into /android plus / gives the same /android/ prefix as the other
        // routes.
        return baseUrl + "/android" + "/" + version + "/android-register";
    }

    public static String postForgotPasswordUrl() {
        return baseUrl + "/android" + "/" + version + "/android-forgot-password";
    }

    public static String getAcccountDetailsUrl() {
        return baseUrl + "/android/" + version + "/my-account";
    }

    public static String getBankDetailUrl() {
        return baseUrl + "/android/" + version + "/bank-detail";
    }


    public static String postChangePasswordUrl() {
        return baseUrl + "/android" + "/" + version + "/change-password";
    }

    public static String getTransationUrl() {
        return baseUrl + "/android/" + version + "/transaction";
    }

    public static String getPaymentUrl() {
        return baseUrl + "/android/" + version + "/payment";
    }

    public static String getPaymentRequestUrl() {
        return baseUrl + "/android/" + version + "/payment-request";
    }

    public static String getReferralLinkUrl() {

        return baseUrl + "/android/" + version + "/referral-link";
    }

    public static String getReferralNetworkUrl() {

        return baseUrl + "/android/" + version + "/referral-network";
    }

    public static String getCheckLastAdUrl() {

        return baseUrl + "/android/" + version + "/offer-last";
    }
}
