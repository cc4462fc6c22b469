/*
 * Follows a notification tap from start to finish. The test schedules and fires notification 7,
 * sends the posted notification's content intent and checks that it targets UnityMesageReceive. It
 * then creates that activity with the tapped intent and expects it to start UnityPlayerActivityEx
 * with NOTIFICATION_ID "7" and to finish.
 */
package jp.co.quasaza.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import jp.co.quasaza.unity.UnityPlayerActivityEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityMesageReceiveTest {

    @Test
    public void tappingANotificationOpensTheGameWithItsId() throws Exception {
        UnityPlayerActivityEx game = Robolectric.setupActivity(UnityPlayerActivityEx.class);
        LocalNotificationController.SendNotification("7", "Bath time", 60, "alarm");
        ReceiversTest.fire((AlarmManager) game.getSystemService(Context.ALARM_SERVICE), 7);
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);

        shadowOf(notifications).getNotification("Bath time", 7).contentIntent.send();
        // The PendingIntent was sent from outside any activity, so the start is recorded on the
        // application.
        Intent tap = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(UnityMesageReceive.class.getName(), tap.getComponent().getClassName());

        UnityMesageReceive receive = Robolectric.buildActivity(UnityMesageReceive.class, tap).create().get();
        Intent opened = shadowOf(receive).getNextStartedActivity();
        assertEquals(UnityPlayerActivityEx.class.getName(), opened.getComponent().getClassName());
        // The id arrives as the string tag given to SendNotification, not as an int.
        assertEquals("7", opened.getStringExtra("NOTIFICATION_ID"));
        assertTrue(receive.isFinishing());
    }
}
