package systems.welrinex.aform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import systems.welrinex.async.AppRunner;
import systems.welrinex.async.R;

@RunWith(AppRunner.class)
public class NotifyCustomTest {

    @Test
    public void showsThePendingSalesAndCancelRemovesThem() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
        notify_custom.notify(app, "3", 3);
        Notification shown = manager.getNotification("notify_custom", 0);
        assertEquals(app.getString(R.string.notify_custom_notification_title_template, "3"),
                shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notify_custom_notification_placeholder_text_template, "3"),
                shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, shown.number);
        assertEquals(2, shown.actions.length);

        notify_custom.cancel(app);
        assertEquals(0, manager.size());
    }
}
