/*
 * Drives the account, bank detail, transaction and referral screens under Robolectric against the
 * test API server that AppTestBase restarts before each test. A test either signs in the seeded
 * user, whose server data has earnings, a bank record and referrals, or registers a fresh user who
 * has none. Each screen is built and then polled with waitFor until a view filled from a response
 * is non-empty, because Volley answers off the main thread. Started activities are read from the
 * shadow application one intent at a time, so every start must be consumed in order.
 */
package com.solvolix.cashoncoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Builds, creates, starts and resumes the screen, then runs the main looper until the given
     * text view is non-empty, which marks the screen's response as applied; the intent may be
     * null.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent, int loadedTextId) {
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> text(activity, loadedTextId).length() > 0);
        return activity;
    }

    /**
     * Registers through the form and then consumes the main screen's start intent, so a later
     * nextStarted call sees only what the test itself starts.
     */
    private static void newUser() {
        register("kiran@example.com", "pass1", "pass1", "9000000001");
        awaitStarted();
    }

    /**
     * Counts the adapter's items, not laid-out rows, so the count holds whether or not the rows
     * have been bound yet.
     */
    private static int rows(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    @Test
    public void accountGroupsEarningsByStatusAndShowsTheBank() {
        signIn();
        Activity account = open(AccountActivity.class, null, R.id.textview_account_name);
        assertEquals("Asha Rao", text(account, R.id.textview_account_name));
        assertEquals("9876543210", text(account, R.id.textview_account_mobile));
        // The total 645.0 is the sum of the four amounts below: 120 + 270 + 200 + 55.
        assertEquals("645.0", text(account, R.id.textview_earning));
        assertEquals("120.0", text(account, R.id.textview_pending));
        assertEquals("270.0", text(account, R.id.textview_confirm));
        assertEquals("200.0", text(account, R.id.textview_paid));
        assertEquals("55.0", text(account, R.id.textview_referral));
        assertEquals("State Bank", text(account, R.id.textview_bank));
        // The seeded user has a bank record, so the filled bank card shows and the empty-state
        // card is gone.
        assertEquals(View.VISIBLE, visibility(account, R.id.layout_bank_information));
        assertEquals(View.GONE, visibility(account, R.id.layout_bank_information_nil));

        account.findViewById(R.id.button_account_change_password).performClick();
        // The click starts the next screen at once, with no response to wait for, so nextStarted
        // suffices here.
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newUserCreatesBankDetailsFromTheNoBankCard() {
        newUser();
        Activity account = open(AccountActivity.class, null, R.id.textview_account_name);
        // A fresh user has neither bank details nor earnings, so both cards switch to their empty
        // forms.
        assertEquals(View.GONE, visibility(account, R.id.layout_bank_information));
        assertEquals(View.VISIBLE, visibility(account, R.id.layout_bank_information_nil));
        assertEquals(View.GONE, visibility(account, R.id.layout_earning_summary));
        assertEquals(View.VISIBLE, visibility(account, R.id.layout_earning_summary_not_found));

        account.findViewById(R.id.button_bank_detail).performClick();
        Intent create = nextStarted();
        // The extra marks a new record, and the account screen finishes as it hands over.
        assertEquals("create", create.getStringExtra("bank_extra"));
        assertTrue(account.isFinishing());

        Activity bank = Robolectric.buildActivity(BankDetailActivity.class, create).setup().get();
        // The field and value arrays pair by index, and IFSC is left empty, so the first save
        // stops at validation.
        int[] fields = {R.id.edittext_bank_name, R.id.edittext_bank_branch, R.id.edittext_ac_holder_name, R.id.edittext_ac_number};
        String[] values = {"City Bank", "Park Street", "Kiran", "987654"};
        for (int i = 0; i < fields.length; i++) {
            type(bank, fields[i], values[i]);
        }
        bank.findViewById(R.id.button_bank_detail_save).performClick();
        assertEquals("IFSC can not be blank!", ((TextInputLayout) bank.findViewById(R.id.ifsc_wraper)).getError());

        type(bank, R.id.edittext_ifsc, "CITY0001");
        bank.findViewById(R.id.button_bank_detail_save).performClick();
        // A successful save restarts the account screen, and that start follows the save response,
        // so it is polled for.
        Intent again = awaitStarted();
        assertEquals("Bank detail is saved successfully", ShadowToast.getTextOfLatestToast());
        // The returned intent rebuilds the account screen, which waits for the bank name before
        // the IFSC is checked.
        account = open(AccountActivity.class, again, R.id.textview_bank);
        assertEquals("CITY0001", text(account, R.id.textview_bank_ifsc));
    }

    @Test
    public void editFillsTheSavedBankDetails() {
        signIn();
        // With the "edit" extra, the form loads the saved record, so open waits for the bank name
        // field to fill.
        Activity bank = open(BankDetailActivity.class, new Intent().putExtra("bank_extra", "edit"), R.id.edittext_bank_name);
        assertEquals("State Bank", text(bank, R.id.edittext_bank_name));
        assertEquals("SBIN0000123", text(bank, R.id.edittext_ifsc));
        // Only the branch changes, and the reopened account screen shows that the server stored
        // it.
        type(bank, R.id.edittext_bank_branch, "Brigade Road");
        bank.findViewById(R.id.button_bank_detail_save).performClick();
        Activity account = open(AccountActivity.class, awaitStarted(), R.id.textview_bank_branch);
        assertEquals("Brigade Road", text(account, R.id.textview_bank_branch));
    }

    @Test
    public void payoutFrom250ThenTheButtonGoes() {
        signIn();
        Activity transactions = open(TransactionActivity.class, null, R.id.textview_earning_amount);
        // open waited only for the amount text, and the payment list fills on its own, so its rows
        // are awaited too.
        waitFor(() -> rows(transactions, R.id.retailer_recycler_payment) > 0);
        // 270.0 matches the confirmed amount on the account screen, not the 645.0 total.
        assertEquals("270.0", text(transactions, R.id.textview_earning_amount));
        assertEquals(7, rows(transactions, R.id.retailer_recycler_transaction));
        assertEquals(1, rows(transactions, R.id.retailer_recycler_payment));
        assertEquals(View.VISIBLE, visibility(transactions, R.id.button_payment_request));
        assertEquals(View.GONE, visibility(transactions, R.id.textview_earning_warning));

        transactions.findViewById(R.id.button_payment_request).performClick();
        // The request button asks for confirmation first, and the positive button sends the
        // request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button hides only once the response arrives, so the looper runs until it does.
        waitFor(() -> visibility(transactions, R.id.button_payment_request) == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment Request is submitted"));

        // the confirmed earnings became a processing payment
        Activity again = open(TransactionActivity.class, null, R.id.textview_earning_amount);
        waitFor(() -> rows(again, R.id.retailer_recycler_payment) > 0);
        // After the request, the available amount drops to 0.0 and the warning replaces the
        // button. The payment list grows from one row to two.
        assertEquals("0.0", text(again, R.id.textview_earning_amount));
        assertEquals(View.GONE, visibility(again, R.id.button_payment_request));
        assertEquals(View.VISIBLE, visibility(again, R.id.textview_earning_warning));
        assertEquals(2, rows(again, R.id.retailer_recycler_payment));
    }

    @Test
    public void newUserSeesEmptyTransactionsPaymentsAndReferrals() {
        newUser();
        // Built without open because no text fills here, so the test waits for both empty-state
        // messages instead.
        final Activity transactions = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        waitFor(() -> visibility(transactions, R.id.textview_transaction_history_not) == View.VISIBLE
                && visibility(transactions, R.id.textview_payment_history_not) == View.VISIBLE);
        assertEquals(View.GONE, visibility(transactions, R.id.retailer_recycler_payment));

        final Activity referrals = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        waitFor(() -> visibility(referrals, R.id.textview_referral_not) == View.VISIBLE);
        assertEquals(View.GONE, visibility(referrals, R.id.referral_recycler_view));
    }

    @Test
    public void referralNetworkListsReferredUsersAndSharesTheLink() {
        signIn();
        final Activity referrals = open(ReferralActivity.class, null, R.id.textview_referral_link);
        final RecyclerView list = (RecyclerView) referrals.findViewById(R.id.referral_recycler_view);
        // The second row's holder exists only after the list is filled and laid out, so its
        // presence is the signal to read it.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("M", ((TextView) row.findViewById(R.id.textview_sr_no)).getText().toString());
        assertEquals("meena@example.com", ((TextView) row.findViewById(R.id.textview_email)).getText().toString());
        assertEquals("Nov 11, 2026", ((TextView) row.findViewById(R.id.textview_since)).getText().toString());

        String link = text(referrals, R.id.textview_referral_link);
        // The link is built on the base URL that AppTestBase points at the loopback server, so it
        // starts with that address.
        assertTrue(link.startsWith("http://127.0.0.1:"));
        referrals.findViewById(R.id.button_referral_share).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries the link exactly as the screen shows it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }
}
