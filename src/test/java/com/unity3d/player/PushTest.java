/*
 * Drives the Firebase messaging service directly with hand-built messages and inspects what
 * Robolectric's notification manager recorded. Each test first resets the SDK's static state and
 * starts the game, then creates the service. A message with a notification part must post one
 * notification on the default channel that opens the game, and a data-only message must post none.
 */
package com.unity3d.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evsara.firebase.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void startAppAndService() {
        SdkTestSupport.resetProcessState();
        SdkTestSupport.startGame();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Keys with the gcm.notification prefix form the message's notification part (title and body),
     * while the reward entry is plain data, so every message built here carries both.
     */
    private static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        bundle.putString("reward", "gems");
        return new RemoteMessage(bundle);
    }

    @Test
    public void aMessageWithANotificationShowsOne() {
        service.onMessageReceived(message("Daily bonus", "Your chest is ready"));

        // The shadow looks notifications up by id, so the service must post under id 0 with no
        // tag.
        Notification notification = notifications.getNotification(0);
        assertNotNull(notification);
        assertEquals("tg_default_channel", notification.getChannelId());
        // The channel carries the sound from Android 8 on: the default one.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("tg_default_channel").getImportance());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals("Daily bonus", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your chest is ready", shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(0xFFFFA000, notification.color);
        // The saved intent behind the pending intent must target the game activity, so tapping the
        // notification reopens the game.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityGameActivity.class.getName(), opens.getComponent().getClassName());

        // Posting again under the same id replaces the first notification rather than adding one,
        // hence a size of 1.
        service.onMessageReceived(message("Second", "Replaces the first"));
        assertEquals(1, notifications.size());
        assertEquals("Second", shadowOf(notifications.getNotification(0)).getContentTitle().toString());

        // A null title still leads to a posted notification, and its body is shown.
        service.onMessageReceived(message(null, "No title"));
        assertEquals("No title", shadowOf(notifications.getNotification(0)).getContentText().toString());
    }

    @Test
    public void aDataOnlyMessageShowsNone() {
        // Without gcm.notification keys the message has no notification part, so nothing is
        // posted.
        Bundle bundle = new Bundle();
        bundle.putString("reward", "gems");
        service.onMessageReceived(new RemoteMessage(bundle));
        assertEquals(0, notifications.size());
    }
}
