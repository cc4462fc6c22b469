/*
 * Checks what happens when a scheduled alarm falls due. fire() finds the alarm by request code,
 * sends its PendingIntent and idles the main looper, so the receiver has run before the test
 * looks. The test then checks the posted notification's title, channel, icon, sound, tap intent
 * and toast. Other tests in the package reuse fire().
 */
package jp.co.quasaza.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import jp.co.quasaza.unity.UnityPlayerActivityEx;
import jp.co.valvario.furokoi.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final UnityPlayerActivityEx activity = Robolectric.setupActivity(UnityPlayerActivityEx.class);
    private final AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Fires the alarm with that request code, as AlarmManager does when it falls due. */
    static void fire(AlarmManager alarms, int requestCode) throws Exception {
        // Only the first alarm with that code is sent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                alarm.operation.send();
                // Sending only queues the broadcast; idling the main looper delivers it to the
                // receiver.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing alarm fails the calling test instead of passing with nothing shown.
        throw new AssertionError("no alarm " + requestCode);
    }

    @Test
    public void firedNotificationAndAlarmPostANotificationAndAToast() throws Exception {
        LocalNotificationController.SendNotification("7", "Bath time", 60, "alarm");
        fire(alarms, 7);

        // The notification from SendNotification is posted under its title as the tag and 7 as the
        // id.
        Notification posted = shadowOf(notifications).getNotification("Bath time", 7);
        assertEquals("Bath time", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ChannelId", posted.getChannelId());
        assertEquals(R.raw.app_icon_and, posted.getSmallIcon().getResId());
        // The channel's sound is expected to be the raw alarm resource, addressed through the
        // app's package name.
        assertEquals(Uri.parse("android.resource://com.example.app/" + R.raw.alarm),
                notifications.getNotificationChannel("ChannelId").getSound());
        assertEquals("Bath time", ShadowToast.getTextOfLatestToast());
        // Android 12 refuses a PendingIntent without a mutability flag from apps that target it.
        assertTrue(shadowOf(posted.contentIntent).isImmutable());

        LocalNotificationController.SetAlarm("500", "Wake up", 7, 30, "wakeup", 0);
        fire(alarms, 500);

        // The alarm's notification is looked up by id 500 alone, with no tag.
        Notification alarm = shadowOf(notifications).getNotification(500);
        assertEquals("Wake up", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.raw.app_icon_and, alarm.getSmallIcon().getResId());
        // Auto-cancel removes the notification when it is tapped.
        assertTrue((alarm.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap intent carries the alarm's id as an int extra.
        assertEquals(500, shadowOf(alarm.contentIntent).getSavedIntent().getIntExtra("NOTIFICATION_ID", 0));
        assertTrue(shadowOf(alarm.contentIntent).isImmutable());
        assertEquals("Wake up", ShadowToast.getTextOfLatestToast());
    }
}
