// Stand-in for Firebase Cloud Messaging: a push message read from the Bundle a push host delivers.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** The string entries of the data payload, without the host's own keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification payload, or null when the message has none. */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.notification.")) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final String title;
        private final String tag;
        private final String body;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.notification.title");
            tag = bundle.getString("gcm.notification.tag");
            body = bundle.getString("gcm.notification.body");
        }

        public String getTitle() {
            return title;
        }

        public String getTag() {
            return tag;
        }

        public String getBody() {
            return body;
        }
    }
}
