/*
 * Tests the main screen's navigation drawer and options menu under Robolectric. It checks which
 * items exist for a guest and for a saved user, which screen or intent each item starts, and which
 * preferences logout clears. It also checks the analytics hits written to the log. Any saved user
 * is written before the screen is built, because the drawer is set up from the preferences at that
 * point.
 */
package com.solvolix.cashoncoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTestBase {

    /**
     * Set by drawer(), which every test calls before selectInDrawer or reading views.
     */
    private MainActivity main;

    /**
     * Builds a fresh main screen on each call and returns its drawer menu.
     */
    private Menu drawer() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
    }

    private void selectInDrawer(int id) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        // Runs the item's action through the menu, as a tap on the drawer would.
        navigation.getMenu().performIdentifierAction(id, 0);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void guestDrawerOffersLoginAndRegister() {
        Menu menu = drawer();
        assertTrue(menu.findItem(R.id.navigation_item_login).isVisible());
        assertNotNull(menu.findItem(R.id.navigation_item_register));
        // These items are null, not hidden: the guest menu lacks them entirely, unlike the login
        // item, which is checked for visibility.
        assertNull(menu.findItem(R.id.navigation_item_logout));
        assertNull(menu.findItem(R.id.navigation_my_account));
        assertEquals("Hello", text(main, R.id.nav_drawer_header_text_name));

        selectInDrawer(R.id.navigation_item_register);
        // The register start is read from the activity queue, and the service start from its own
        // separate queue just below.
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        // the background service is started with the main screen
        assertEquals(BackgroundNotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void signedInDrawerShowsUserAndAccountItems() {
        // Only the user's details are saved, with no token, and the drawer switches on those
        // alone.
        saveUser("secret123");
        Menu menu = drawer();
        assertNull(menu.findItem(R.id.navigation_item_login));
        assertEquals("Asha Rao", text(main, R.id.nav_drawer_header_text_name));
        assertEquals("asha@example.com", text(main, R.id.nav_drawer_header_text_email));

        // Items and expected screens pair by index.
        int[] items = {R.id.navigation_my_account, R.id.navigation_referral_network, R.id.navigation_item_transaction,
                R.id.navigation_item_change_password};
        Class<?>[] screens = {AccountActivity.class, ReferralActivity.class, TransactionActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < items.length; i++) {
            selectInDrawer(items[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void logoutRemovesTheFourKeysAndCloses() {
        saveUser("secret123");
        // fav_ads is set so the test can show that logout leaves it in place.
        prefs().edit().putString("app_token", "t").putString("fav_ads", "3:").commit();
        drawer();
        selectInDrawer(R.id.navigation_item_logout);
        for (String key : new String[] {"user_email", "user_password", "app_token", "user_name"}) {
            assertFalse(key, prefs().contains(key));
        }
        assertEquals("3:", prefs().getString("fav_ads", ""));
        // Logout also closes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareAndRateFromDrawerAndOptionsMenu() {
        drawer();
        selectInDrawer(R.id.navigation_item_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries the app's store listing path with its package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.solvolix.cashoncoupon"));
        selectInDrawer(R.id.navigation_item_rate);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        int[] options = {R.id.share_app, R.id.rate_app, R.id.action_facebook, R.id.action_twitter, R.id.action_google};
        String[] actions = {Intent.ACTION_SEND, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
        for (int i = 0; i < options.length; i++) {
            // Each option returns true, marking it handled, and starts an intent whose action
            // matches by index.
            assertTrue(main.onOptionsItemSelected(new RoboMenuItem(options[i])));
            assertEquals(actions[i], nextStarted().getAction());
        }
    }

    @Test
    public void screenViewsAndEventsReachTheTracker() {
        // Clears earlier log lines, so only this test's hits are searched.
        ShadowLog.clear();
        drawer();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.share_app));
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hits.append(item.msg).append('\n');
        }
        // cd and ea are the hit parameters for screen name and event action. The main and hot
        // offer screens are reported as views, and the share option as an event.
        assertTrue(hits.toString(), hits.toString().contains("&cd=Main Activity"));
        assertTrue(hits.toString(), hits.toString().contains("&cd=Hot Offer"));
        assertTrue(hits.toString(), hits.toString().contains("&ea=Share"));
    }
}
