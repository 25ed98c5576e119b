package com.solvolix.cashoncoupon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Starts the API replacement afresh for each test, on one loopback port for the whole run, and
 * points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static ApiServer server;
    private static int port;

    @Before
    public void startApi() throws Exception {
        System.setProperty("http.keepAlive", "false");
        if (server != null) {
            server.stop();
        }
        server = new ApiServer(port, Paths.get("stubs", "server"));
        port = server.getPort();
        System.setProperty("cashoncoupon.api", "http://127.0.0.1:" + port);
        System.setProperty("cashoncoupon.deals", "http://127.0.0.1:" + port);
    }

    /** Takes the API replacement down, as a lost network would; startApi() brings it back. */
    protected static void stopApi() {
        server.stop();
        server = null;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preference_cashoncoupon", Context.MODE_PRIVATE);
    }

    /** Saves the seeded user as a sign-in leaves it (app_token aside). */
    protected static void saveUser(String password) {
        prefs().edit().putString("user_email", "asha@example.com").putString("user_password", password)
                .putString("user_name", "Asha Rao").commit();
    }

    /** Signs the seeded user in through the splash's silent sign-in, which saves the app_token. */
    protected static void signIn() {
        saveUser("secret123");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> prefs().getString("app_token", "").length() > 0);
        nextStarted();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills and sends the register form; its name is always Kiran. */
    protected static Activity register(String email, String password, String confirm, String mobile) {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edittext_user_email, email);
        type(register, R.id.edittext_user_name, "Kiran");
        type(register, R.id.edittext_user_password, password);
        type(register, R.id.edittext_user_password_confirm, confirm);
        type(register, R.id.edittext_user_mobile, mobile);
        register.findViewById(R.id.button_register).performClick();
        return register;
    }

    /** Runs the main looper until the condition holds: Volley answers from its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            looper.idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a second of the clock: time for a request to answer or a wait to end. */
    protected static void aSecondPasses() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static Intent awaitStarted() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
