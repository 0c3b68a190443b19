/*
 * Stand-in for Firebase Cloud Messaging's message (a Google service, not rebuilt here), built
 * from the Bundle the push service hands over. A message whose bundle holds a notification title
 * or body ("gcm.notification.title", "gcm.notification.body") has a notification; a data-only
 * one has none.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    @Override
    public String toString() {
        return "RemoteMessage" + bundle;
    }
}
