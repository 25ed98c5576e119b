/*
 * Checks sign-in, registration, password reset and password change against the test API server. It
 * covers validation errors on the TextInputLayout wrappers, the toasts that report a server
 * refusal, and the preferences that a success writes. Two tests stop the server before submitting,
 * so the first attempt fails, then bring it back and tap repeatedly to show that only one main
 * screen opens.
 */
package com.solvolix.cashoncoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AuthScreensTest extends AppTestBase {

    private static CharSequence error(Activity activity, int wrapperId) {
        return ((TextInputLayout) activity.findViewById(wrapperId)).getError();
    }

    /**
     * Polls because the toast follows a response from Volley's threads; an identical earlier toast
     * would satisfy the check at once.
     */
    private static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Each call builds a new login screen, so field contents and errors never carry over between
     * calls.
     */
    private static Activity login(String email, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_user_email, email);
        type(login, R.id.edittext_user_password, password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    @Test
    public void loginSavesTheUserAndOpensMain() {
        login("asha@example.com", "secret123");
        // awaitStarted polls because the main screen opens only after the server answers.
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("asha@example.com", prefs().getString("user_email", ""));
        assertEquals("secret123", prefs().getString("user_password", ""));
        assertEquals("Asha Rao", prefs().getString("user_name", ""));
        assertTrue(prefs().getString("app_token", "").length() > 0);
    }

    @Test
    public void loginValidatesAndRefusesAWrongPassword() {
        Activity login = login("asha@", "secret123");
        // The address has nothing after "@", so the format check fails.
        assertEquals("Not valid email id!", error(login, R.id.email_wraper));
        login = login("asha@example.com", "");
        assertEquals("Password can not be blank!", error(login, R.id.password_wraper));
        // A fresh screen with a well-formed address shows no email error, only the password one.
        assertNull(error(login, R.id.email_wraper));

        login("asha@example.com", "wrong");
        awaitToast("Sorry, email or password is wrong! Please try again");
        // A refused sign-in writes nothing, so the saved email still reads as the default.
        assertEquals("", prefs().getString("user_email", ""));
    }

    /**
     * The screen's token request has failed; once the server is back, its button is tapped a few
     * times: it asks for a new token and sends once.
     */
    private void tapsOnceTheServerIsBack(Activity screen, int buttonId, int taps) throws Exception {
        awaitToast("Sorry, something goes wrong! Please try again");
        aSecondPasses();
        // startApi reuses the static port, so the URLs already set in the system properties reach
        // the new server.
        startApi();
        // The taps come one after another on the main thread, with no looper run between them.
        for (int tap = 0; tap < taps; tap++) {
            screen.findViewById(buttonId).performClick();
        }
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        aSecondPasses();
        // A further second of looper time with no second start shows that the repeated taps led to
        // a single sign-in.
        assertNull(nextStarted());
    }

    @Test
    public void loginAfterAFailedTokenAsksAgainAndSignsInOnce() throws Exception {
        stopApi();
        // The server is down before the first tap, so that attempt fails and the helper's three
        // later taps meet a working server.
        tapsOnceTheServerIsBack(login("asha@example.com", "secret123"), R.id.button_login, 3);
    }

    @Test
    public void registerSavesTheNewUserAndOpensMain() {
        register("kiran@example.com", "pass1", "pass1", "9000000001");
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("kiran@example.com", prefs().getString("user_email", ""));
        assertEquals("Kiran", prefs().getString("user_name", ""));
        assertTrue(prefs().getString("app_token", "").length() > 0);
        // the new account signs in with its own password
        login("kiran@example.com", "pass1");
        // The first main start was consumed above, so this one comes from the second sign-in.
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void registerAfterAFailedTokenAsksAgainAndRegistersOnce() throws Exception {
        stopApi();
        tapsOnceTheServerIsBack(register("kiran@example.com", "pass1", "pass1", "9000000001"), R.id.button_register, 2);
        assertEquals("Congratulation! You are successfully registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerValidatesAndRefusesAUsedEmail() {
        Activity register = register("kiran@example.com", "pass1", "pass2", "9000000001");
        assertEquals("Password do not match!", error(register, R.id.password_confirm_wraper));
        // The mobile number has nine digits, one fewer than the ten in the other calls, so the
        // mobile check fails.
        register = register("kiran@example.com", "pass1", "pass1", "900000000");
        assertEquals("Not valid mobile no!", error(register, R.id.mobile_wraper));

        // The seeded user's address is already registered, so the server refuses it.
        register("asha@example.com", "pass1", "pass1", "9000000001");
        awaitToast("Sorry, EmailId is already in use! Please try different EmailId");
        assertEquals("", prefs().getString("user_email", ""));
    }

    private static Activity forgot(String email) {
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.edittext_user_email, email);
        forgot.findViewById(R.id.button_reset_password).performClick();
        return forgot;
    }

    @Test
    public void forgotPasswordFromLoginSendsTheResetMail() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_forgot_password).performClick();
        // The button starts the reset screen directly and finishes the login screen.
        assertEquals(ForgotPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());

        Activity forgot = forgot("asha@example.com");
        awaitToast("Password reset link is sent to your email id");
        // By the time the success toast shows, the return to login has already been recorded, so
        // no polling is needed.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordValidatesAndReportsAnUnknownEmail() {
        // An empty address fails the same format check as a malformed one.
        assertEquals("Not valid email id!", error(forgot(""), R.id.email_wraper));
        forgot("nobody@example.com");
        awaitToast("Sorry, this email id is not registered!");
    }

    @Test
    public void changePasswordReplacesTheSavedPassword() {
        // signIn saves credentials and a token first, so the change screen runs as it would for a
        // signed-in user.
        signIn();
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.edittext_user_password, "newpass");
        // Only the first field is typed, so the empty confirmation fails to match.
        change.findViewById(R.id.button_change_password).performClick();
        assertEquals("Password do not match!", error(change, R.id.password_confirm_wraper));

        type(change, R.id.edittext_user_password_confirm, "newpass");
        change.findViewById(R.id.button_change_password).performClick();
        awaitToast("Password is changed successfully");
        // The new password replaces the saved one locally, and the splash check below shows the
        // server took it too.
        assertEquals("newpass", prefs().getString("user_password", ""));
        assertTrue(change.isFinishing());
        // the splash's silent sign-in now passes with the new password
        prefs().edit().remove("app_token").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> prefs().getString("app_token", "").length() > 0);
    }
}
