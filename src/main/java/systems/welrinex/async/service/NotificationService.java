package systems.welrinex.async.service;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import systems.welrinex.async.core.User;
import systems.welrinex.async.out.Login;
import systems.welrinex.async.util.Me;

/**
 * Logs incoming Firebase messages, broadcasts a new-request event inside the app, and sends
 * refreshed tokens to the server.
 */
public class NotificationService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(this.getClass().getName(), "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(this.getClass().getName(), "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(this.getClass().getName(), "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(this.getClass().getName(), "Message Notification Tag: " + remoteMessage.getNotification().getTag());
            Log.d(this.getClass().getName(), "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Only messages with a notification payload trigger the broadcast. Data-only messages
            // are just logged.
            notifyNewWaterRequest();
        }
    }

    /**
     * Called if InstanceID token is updated.
     * When called, the app needs to send the refreshed token to the application server.
     *
     * @param token The new token.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(this.getClass().getName(), "Refreshed token");
        sendRegistrationToServer(token);
    }

    /**
     * Send token to app server
     */
    private void sendRegistrationToServer(String token) {
        // The token is stored under the user of the current session.
        User.Session session = Me.getSession(getApplicationContext());

        try {
            User user = new User(getApplicationContext());
            user.updateTokenDevice(session.user, token);
        } catch (Exception e) {
            // Failures are only printed, and the token is not retried here.
            e.printStackTrace();
        }
    }

    private void notifyNewWaterRequest() {
        Log.i("sender", "Broadcasting message event: " + Me.EVENT_NEW_REQUEST);

        // This goes through LocalBroadcastManager, so only receivers in this process get it, and
        // they match on the action set below.
        Intent i = new Intent(this, Login.class);
        i.putExtra("event", Me.EVENT_NEW_REQUEST);
        i.setAction(Me.EVENT_NEW_REQUEST);

        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
