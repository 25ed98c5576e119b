package com.solvolix.cashoncoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

public class BackgroundNotificationServiceTest extends AppTestBase {

    private NotificationManager notifications;
    private Object handler;

    /** Starts the service with the given package's activity in front. */
    private void startService(String inFront) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(inFront, inFront + ".Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        BackgroundNotificationService service = Robolectric.buildService(BackgroundNotificationService.class).create().startCommand(0, 1).get();
        handler = ReflectionHelpers.getField(service, "mServiceHandler");
    }

    /** Ends the service's 30-minute wait at once, as if the time had passed: one check. */
    private void halfHourPasses() {
        final Thread thread = ((Handler) handler).getLooper().getThread();
        waitFor(() -> thread.getState() == Thread.State.TIMED_WAITING
                && Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("handleMessage")));
        synchronized (handler) {
            handler.notifyAll();
        }
    }

    /** Gives a check the time to answer. */
    private static void aSecondPasses() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void newerOfferIsAnnouncedAndOpensItsDetail() {
        prefs().edit().putString("last_view_ad_id", "3").commit();
        startService("com.example.launcher");
        halfHourPasses();
        waitFor(() -> shadowOf(notifications).getNotification(9999) != null);
        Notification notification = shadowOf(notifications).getNotification(9999);
        assertEquals("Wireless mouse at 499", shadowOf(notification).getContentText().toString());
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        Intent detail = opens[opens.length - 1];
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("offer_id"));
        assertEquals("5", prefs().getString("last_view_ad_id", ""));
    }

    @Test
    public void noNewerOfferPostsNothing() {
        prefs().edit().putString("last_view_ad_id", "5").commit();
        startService("com.example.launcher");
        halfHourPasses();
        aSecondPasses();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void nothingIsAskedWhileTheAppIsInFront() {
        prefs().edit().putString("last_view_ad_id", "3").commit();
        startService("com.solvolix.cashoncoupon");
        halfHourPasses();
        aSecondPasses();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("3", prefs().getString("last_view_ad_id", ""));
    }
}
