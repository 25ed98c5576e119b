package com.solvolix.cashoncoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SplashActivityTest extends AppTestBase {

    /** Starts the launcher activity as the manifest declares it. */
    private void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solvolix.cashoncoupon");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        assertEquals(AnalyticsApplication.class, splash.get().getApplication().getClass());
    }

    @Test
    public void offlineOpensNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals(NetworkErrorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void networkErrorReturnsToSplashOnlyOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkErrorActivity error = Robolectric.buildActivity(NetworkErrorActivity.class).setup().get();
        error.findViewById(R.id.btn_network_error).performClick();
        assertNull(nextStarted());
        assertFalse(error.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        error.findViewById(R.id.btn_network_error).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(error.isFinishing());
    }

    @Test
    public void noUserOpensMainWithFourTabsAfterThreeSeconds() {
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void savedUserSignsInSilently() {
        saveUser("secret123");
        launch();
        waitFor(() -> prefs().getString("app_token", "").length() > 0);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unreachableServerOpensNetworkError() {
        saveUser("secret123");
        stopApi();
        launch();
        assertEquals(NetworkErrorActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void wrongSavedPasswordOpensLogin() {
        saveUser("wrong");
        launch();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry, email or password is wrong! Please try again", ShadowToast.getTextOfLatestToast());
        Intent login = nextStarted();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", prefs().getString("app_token", ""));
    }
}
