package systems.welrinex.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import systems.welrinex.async.R;

/**
 * User messages: dialogs, toasts and the custom notification.
 */
public class Msg {

    private static final String CHANNEL_ID = "async";

    public interface Click {
        void on();
    }

    public static void alert(Context context, int title, int message) {
        alert(context, context.getString(title), context.getString(message));
    }

    public static void alert(Context context, int title, String message) {
        alert(context, context.getString(title), message);
    }

    public static void alert(Context context, String title, String message) {
        show(context, title, message, null, null, false);
    }

    public static void error(Context context, String message) {
        alert(context, R.string.error, message);
    }

    public static void info(Context context, int message) {
        info(context, context.getString(message));
    }

    public static void info(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * OK runs yes, Cancel runs no; a null Click does nothing.
     */
    public static void confirm(Context context, String title, String message, Click yes, Click no) {
        show(context, title, message, yes, no, true);
    }

    /**
     * A dialog needs an Activity: any other context (getBaseContext(), the application, a
     * service) gets the text as a Toast.
     */
    private static void show(final Context context, final String title, final String message,
                             final Click yes, final Click no, final boolean cancel) {
        if (!(context instanceof Activity)) {
            Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (yes != null) yes.on();
                });
        if (cancel) {
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                if (no != null) no.on();
            });
        }
        builder.show();
    }

    /**
     * Posts an ongoing notification with a custom view under id and returns it.
     */
    public static Notification notifyCustom(Context context, int id, int smallIcon, RemoteViews content,
                                            PendingIntent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Async",
                    NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setCustomContentView(content)
                .setContentIntent(intent)
                .setOngoing(true)
                .build();
        manager.notify(id, notification);
        return notification;
    }
}
