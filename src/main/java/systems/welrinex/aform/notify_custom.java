package systems.welrinex.aform;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import systems.welrinex.async.R;

/**
 * Helper class for showing a notification.
 */
public class notify_custom {
    /**
     * The unique identifier for this type of notification.
     */
    private static final String NOTIFICATION_TAG = "notify_custom";

    /**
     * Shows the notification, or updates a previously shown notification of
     * this type, with the given parameters.
     *
     * @see #cancel(Context)
     */
    public static void notify(final Context context, final String ventasPendientes, final int number) {
        final Resources res = context.getResources();

        // This image is used as the notification's large icon (thumbnail).
        final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.example_picture);

        // The same ventasPendientes value fills both the title and the text template; it is also
        // the ticker.
        final String title = res.getString(
                R.string.notify_custom_notification_title_template, ventasPendientes);
        final String text = res.getString(
                R.string.notify_custom_notification_placeholder_text_template, ventasPendientes);


        // Both PendingIntents below use request code 0 with FLAG_UPDATE_CURRENT. They stay
        // separate because their intents differ in action. A later call refreshes their extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                
                // Set appropriate defaults for the notification light, sound,
                // and vibration.
                .setDefaults(Notification.DEFAULT_ALL)

                // Set required fields, including the small icon, the
                // notification title, and text.
                .setSmallIcon(R.drawable.ic_stat_notify_custom)
                .setContentTitle(title)
                .setContentText(text)

                // All fields below this line are optional.

                // Use a default priority (recognized on devices running Android
                // 4.1 or later)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                // Provide a large icon, shown with the notification in the
                // notification drawer on devices running Android 3.0 or later.
                .setLargeIcon(picture)

                // Set ticker text (preview) information for this notification.
                .setTicker(ventasPendientes)

                // Show a number. This is useful when stacking notifications of
                // a single type.
                .setNumber(number)

                // Set the pending intent to be initiated when the user touches
                // the notification.
                .setContentIntent(
                        PendingIntent.getActivity(
                                context,
                                0,
                                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")),
                                PendingIntent.FLAG_UPDATE_CURRENT))

                // Share action, offered through a chooser.
                .addAction(
                        R.drawable.ic_action_stat_share,
                        res.getString(R.string.action_share),
                        PendingIntent.getActivity(
                                context,
                                0,
                                Intent.createChooser(new Intent(Intent.ACTION_SEND)
                                        .setType("text/plain")
                                        .putExtra(Intent.EXTRA_TEXT, "Dummy text"), "Dummy title"),
                                PendingIntent.FLAG_UPDATE_CURRENT))

                // Example additional actions for this notification. These will
                // only show on devices running Android 4.1 or later, so you
                // should ensure that the activity in this notification's
                // content intent provides access to the same actions in
                // another way.
                .addAction(
                        R.drawable.ic_action_stat_reply,
                        res.getString(R.string.action_reply),
                        null)

                // Automatically dismiss the notification when it is touched.
                .setAutoCancel(true);

        // Posting goes through the private overload so the tag and id rules live in one place.
        notify(context, builder.build());
    }

    /**
     * Tagged posting needs API 5 (ECLAIR); older devices get the tag's hashCode as a plain id.
     * cancel() uses the same branch, so both must change together.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notify and cancel must agree on this same version split, or cancel targets a different
        // id than was posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Always id 0 under one tag, so each call replaces the shown notification instead of
            // adding another.
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            // Must stay identical to the id used in cancel(), or the notification can no longer be
            // removed.
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    /**
     * Cancels any notifications of this type previously shown using
     * {@link #notify(Context, String, int)}.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Mirrors the split in notify() so the same tag/id pair is cancelled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
