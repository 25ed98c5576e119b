package com.solvolix.cashoncoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OfferListsTest extends AppTestBase {

    private Activity main;

    /** The main screen on the given tab, once that tab's list has loaded. */
    private RecyclerView tab(int position, int recyclerId) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position);
        return loaded(main, recyclerId);
    }

    private static RecyclerView loaded(Activity activity, int recyclerId) {
        final RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void hotOffersNewestFirstRecordLastViewedAndOpenDetail() {
        RecyclerView list = tab(0, R.id.hot_offer_recycler_view);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Wireless mouse at 499", text(row(list, 0), R.id.textview_offer_title));
        assertEquals("Dec 10", text(row(list, 0), R.id.textview_offer_since));
        assertEquals("Smartphones: extra 5% cashback", text(row(list, 1), R.id.textview_offer_title));
        assertEquals("5", prefs().getString("last_view_ad_id", ""));

        row(list, 1).performClick();
        Intent detail = nextStarted();
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("offer_id"));
    }

    @Test
    public void mobileComputerTabListsItsFeedAndOpensDetail() {
        RecyclerView list = tab(1, R.id.mc_offer_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Laptops from 29999", text(row(list, 2), R.id.textview_mc_offer_title));
        row(list, 2).performClick();
        assertEquals("2", nextStarted().getStringExtra("offer_id"));
    }

    @Test
    public void retailerTileOpensThatRetailersOffers() {
        RecyclerView grid = tab(2, R.id.retailer_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Upto 8% Cashback", text(row(grid, 1), R.id.textview_retailer_cashback));

        row(grid, 1).performClick();
        Intent intent = nextStarted();
        assertEquals("2", intent.getStringExtra("retailer_id"));
        RetailerOfferActivity offers = Robolectric.buildActivity(RetailerOfferActivity.class, intent).setup().get();
        assertEquals("Best GadgetHub Offers  and Deals", offers.getSupportActionBar().getTitle().toString());
        RecyclerView list = loaded(offers, R.id.retailer_offer_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Smartphones: extra 5% cashback", text(row(list, 0), R.id.textview_offer_title));
        row(list, 0).performClick();
        assertEquals("4", nextStarted().getStringExtra("offer_id"));
    }

    @Test
    public void starSavesNewestFirstRepeatSaysSavedAndUndoRemoves() {
        RecyclerView list = tab(0, R.id.hot_offer_recycler_view);
        row(list, 2).findViewById(R.id.btn_offer_save).performClick();
        row(list, 0).findViewById(R.id.btn_offer_save).performClick();
        assertEquals("5:3:", prefs().getString("fav_ads", ""));

        row(list, 0).findViewById(R.id.btn_offer_save).performClick();
        assertEquals("Offer Already Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals("5:3:", prefs().getString("fav_ads", ""));

        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_action) != null);
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("3", prefs().getString("fav_ads", ""));
    }

    /** Stars the unsaved first row, takes it back with Undo, then stars it again: it is saved again. */
    private static void saveUndoSave(Activity host, RecyclerView list, int starId, int offerIdView) {
        View star = row(list, 0).findViewById(starId);
        star.performClick();
        waitFor(() -> host.findViewById(android.support.design.R.id.snackbar_action) != null);
        host.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("", prefs().getString("fav_ads", ""));
        star.performClick();
        assertEquals(text(row(list, 0), offerIdView) + ":", prefs().getString("fav_ads", ""));
    }

    @Test
    public void undoneOfferCanBeSavedAgainInEachList() {
        RecyclerView list = tab(0, R.id.hot_offer_recycler_view);
        saveUndoSave(main, list, R.id.btn_offer_save, R.id.textview_offer_id);
        prefs().edit().remove("fav_ads").commit();
        list = tab(1, R.id.mc_offer_recycler_view);
        saveUndoSave(main, list, R.id.btn_mc_offer_save, R.id.textview_mc_offer_id);
        prefs().edit().remove("fav_ads").commit();
        Intent intent = new Intent().putExtra("retailer_id", "2").putExtra("retailer_name", "GadgetHub");
        RetailerOfferActivity offers = Robolectric.buildActivity(RetailerOfferActivity.class, intent).setup().get();
        saveUndoSave(offers, loaded(offers, R.id.retailer_offer_recycler_view), R.id.btn_offer_save, R.id.textview_offer_id);
    }

    @Test
    public void savedTabFetchesSavedOffersAndDiscardRemovesOne() {
        prefs().edit().putString("fav_ads", "3:1:").commit();
        RecyclerView list = tab(3, R.id.hot_saved_offer_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Winter jackets at half price", text(row(list, 0), R.id.textview_saved_offer_title));

        View discard = row(list, 0).findViewById(R.id.btn_offer_discard);
        discard.performClick();
        // a second tap before the row is gone removes nothing more
        discard.performClick();
        assertEquals("1", prefs().getString("fav_ads", ""));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Offer Removed Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFeedsStopTheirProgressAndSay() {
        prefs().edit().putString("fav_ads", "3:1:").commit();
        stopApi();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.hot_offer_progress).getVisibility() == View.GONE
                && main.findViewById(R.id.mc_offer_progress).getVisibility() == View.GONE);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.hot_saved_offer_progress) != null
                && main.findViewById(R.id.retailer_progress).getVisibility() == View.GONE
                && main.findViewById(R.id.hot_saved_offer_progress).getVisibility() == View.GONE);
        assertEquals("Sorry, something goes wrong! Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedTabShowsEmptyStateWithNothingSaved() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.imageview_no_saved) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_no_saved).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.hot_saved_offer_recycler_view).getVisibility());
    }
}
