/*
 * Opens the offer detail screen for given offer ids from the test API server. It checks what the
 * screen shows, saving to favourites, sharing, and activating a deal for a signed-in user or a
 * guest. With the server stopped, a failed load must close the loading dialog and show a toast.
 */
package com.solvolix.cashoncoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OfferDetailActivityTest extends AppTestBase {

    /**
     * Waits for the title because it fills only after the detail response.
     */
    private OfferDetailActivity open(String offerId) {
        Intent intent = new Intent().putExtra("offer_id", offerId);
        final OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.textview_offer_detail_title).length() > 0);
        return detail;
    }

    private static String text(OfferDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDetailSavesOnceAndShares() {
        OfferDetailActivity detail = open("3");
        assertEquals("Winter jackets at half price", text(detail, R.id.textview_offer_detail_title));
        assertEquals("Every jacket of the winter range at 50% off.", text(detail, R.id.textview_offer_detail_desc));
        assertEquals("WARM50", text(detail, R.id.txt_offer_detail_coupon_code));
        assertEquals("20", text(detail, R.id.textview_offer_detail_count));

        detail.findViewById(R.id.btn_offer_save).performClick();
        // Favourites are kept as one string of ids, each ending in a colon, here just "3:".
        assertEquals("3:", prefs().getString("fav_ads", ""));
        detail.findViewById(R.id.btn_offer_save).performClick();
        // A second save of the same id is refused with a toast and leaves the string unchanged.
        assertEquals("Already there", ShadowToast.getTextOfLatestToast());
        assertEquals("3:", prefs().getString("fav_ads", ""));

        detail.findViewById(R.id.btn_offer_detail_share).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text joins the title, a line break and the labelled coupon code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Winter jackets at half price\nCoupon Code: WARM50"));
    }

    @Test
    public void hidesAnEmptyCouponCode() {
        OfferDetailActivity detail = open("2");
        // Offer 2 has no coupon code, so its view is hidden rather than left blank.
        assertEquals(View.GONE, detail.findViewById(R.id.txt_offer_detail_coupon_code).getVisibility());
    }

    @Test
    public void failedDetailRequestClosesTheLoadingDialogAndSays() {
        stopApi();
        Robolectric.buildActivity(OfferDetailActivity.class, new Intent().putExtra("offer_id", "3")).setup();
        waitFor(() -> "Something goes wrong, Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading one, and it is dismissed on failure as well as on
        // success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedInActivationOpensTheReturnedUrl() {
        signIn();
        OfferDetailActivity detail = open("3");
        detail.findViewById(R.id.btn_offer_detail_activate_deal).performClick();
        Intent browser = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser opens the URL from the activation response, and a later reopen shows the
        // count raised from 20 to 21.
        assertEquals("https://stylestreet.example/jackets", browser.getDataString());
        // each activation raises the offer's count
        assertEquals("21", text(open("3"), R.id.textview_offer_detail_count));
    }

    @Test
    public void guestChoosesLoginOrContinue() {
        OfferDetailActivity detail = open("4");
        detail.findViewById(R.id.btn_offer_detail_activate_deal).performClick();
        // A guest is asked first, and the negative button goes straight to the deal's URL without
        // signing in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("https://gadgethub.example/phones", awaitStarted().getDataString());

        detail.findViewById(R.id.btn_offer_detail_activate_deal).performClick();
        // The positive button sends the guest to login and closes the detail screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
