/*
 * Robolectric tests that feed hand-built RemoteMessages straight into the app's messaging service
 * and check the notifications, toasts and log lines that result. Setup finds whichever
 * FbMessagingService subclass the manifest registers for the MESSAGING_EVENT action, creates it
 * and keeps the notification manager for inspection. message() adds the gcm.n.* keys only when
 * asked, which gives the message a notification part; without them only the data entries remain.
 */
package com.quatetia.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.tw2021.qyj.R;
import com.zenrotix.n3d.LaunchedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FbMessagingServiceTest {
    private FbMessagingService service;
    private NotificationManager notifications;

    @Before
    public void startTheManifestsService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The query is limited to this package, and get(0) makes setup throw if the manifest
        // declares no matching service.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // asSubclass throws ClassCastException when the declared service does not extend
        // FbMessagingService.
        Class<? extends FbMessagingService> serviceClass =
                Class.forName(found.get(0).serviceInfo.name).asSubclass(FbMessagingService.class);
        service = Robolectric.buildService(serviceClass).create().get();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static RemoteMessage message(boolean withNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        // "from" is read as the sender, and "level" is a plain data entry that appears in the
        // logged payload as {level=5}.
        bundle.putString("level", "5");
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "Castle");
            bundle.putString("gcm.n.body", "Your troops are back");
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void aNotificationMessageIsShown() {
        service.onMessageReceived(message(true));

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Castle", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are back", notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel id must equal the app_name string, and the small icon must be the
        // notification_icon drawable.
        assertEquals(service.getString(R.string.app_name), notification.getChannelId());
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void withoutTheIconMetaDataAWorkerThreadMessageOnlyToasts() throws Exception {
        // Removing the default-icon meta-data takes the no-icon branch, which is run off the main
        // thread to match a real delivery.
        shadowOf(service.getPackageManager()).getInternalMutablePackageInfo(service.getPackageName())
                .applicationInfo.metaData.remove("com.google.firebase.messaging.default_notification_icon");
        List<Throwable> thrown = new ArrayList<Throwable>();
        Thread worker = new Thread(() -> service.onMessageReceived(message(true)));
        // Uncaught worker exceptions are collected so the test can assert that none occurred,
        // instead of losing them on the other thread.
        worker.setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        worker.start();
        worker.join();
        // Idling the main looper runs the toast that was posted there, so it can be counted; no
        // notification may appear.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(), thrown);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aDataMessageIsOnlyLogged() {
        service.onMessageReceived(message(false));
        // A data-only message posts nothing and logs its sender and payload under the tag "esf",
        // and a new token is logged after them.
        service.onNewToken("token-1");

        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(Arrays.asList("Firebase: From: sender", "Firebase: Message data payload: {level=5}",
                "Firebase messaging refreshed token: token-1"), LaunchedApp.logged("esf", ""));
    }
}
