/*
 * Runs the background service's periodic offer check against the test API server. The activity
 * manager's task and process lists are faked so the service sees the app either in front or not.
 * The service's half-hour wait inside its handler thread is cut short by notifying the handler's
 * monitor. The last viewed offer id in the preferences decides whether a newer offer is announced,
 * and announcing one moves that id forward.
 */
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
import android.os.Process;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

public class BackgroundNotificationServiceTest extends AppTestBase {

    private NotificationManager notifications;
    /**
     * Kept as an Object because the test both casts it to Handler to reach its thread and locks on
     * it to notify.
     */
    private Object handler;

    /**
     * Starts the service with the app's screens in front or not. The app's own task is listed either
     * way, as Android 5 and later list only the caller's own tasks.
     */
    private void startService(boolean appInFront) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // Only the importance differs between the two cases; the task list is the same either way.
        process.importance = appInFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        ShadowActivityManager activities = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        activities.setTasks(Collections.singletonList(task));
        activities.setProcesses(Collections.singletonList(process));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // startCommand(0, 1) passes no flags and start id 1; the handler field is read only after
        // the service has started.
        BackgroundNotificationService service = Robolectric.buildService(BackgroundNotificationService.class).create().startCommand(0, 1).get();
        handler = ReflectionHelpers.getField(service, "mServiceHandler");
    }

    /** Ends the service's 30-minute wait at once, as if the time had passed: one check. */
    private void halfHourPasses() {
        final Thread thread = ((Handler) handler).getLooper().getThread();
        // Waits until the handler thread sits in a timed wait inside handleMessage, so the notify
        // below is not sent before the wait begins and lost.
        waitFor(() -> thread.getState() == Thread.State.TIMED_WAITING
                && Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("handleMessage")));
        synchronized (handler) {
            // notifyAll wakes only threads waiting on this object's monitor, which is where the
            // service's wait is held.
            handler.notifyAll();
        }
    }

    @Test
    public void newerOfferIsAnnouncedAndOpensItsDetail() {
        prefs().edit().putString("last_view_ad_id", "3").commit();
        startService(false);
        halfHourPasses();
        waitFor(() -> shadowOf(notifications).getNotification(9999) != null);
        Notification notification = shadowOf(notifications).getNotification(9999);
        assertEquals("Wireless mouse at 499", shadowOf(notification).getContentText().toString());
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        // The pending intent can hold a stack of intents, and the detail screen is the last one,
        // on top.
        Intent detail = opens[opens.length - 1];
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Offer 5 is newer than the viewed offer 3, so it is announced and becomes the last viewed
        // id.
        assertEquals("5", detail.getStringExtra("offer_id"));
        assertEquals("5", prefs().getString("last_view_ad_id", ""));
    }

    @Test
    public void noNewerOfferPostsNothing() {
        prefs().edit().putString("last_view_ad_id", "5").commit();
        startService(false);
        halfHourPasses();
        // A further second gives any request time to answer, so an empty list means nothing was
        // posted, not merely nothing yet.
        aSecondPasses();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void nothingIsAskedWhileTheAppIsInFront() {
        prefs().edit().putString("last_view_ad_id", "3").commit();
        startService(true);
        halfHourPasses();
        aSecondPasses();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The id stays at 3, which shows no offer was announced while the app was in front.
        assertEquals("3", prefs().getString("last_view_ad_id", ""));
    }
}
