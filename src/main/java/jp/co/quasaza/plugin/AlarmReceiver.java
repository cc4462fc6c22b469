/*
 * Turns an alarm broadcast into a posted notification, reading the title, notification id, sound
 * resource id and small icon id from the intent's extras. Tapping the notification launches
 * UnityMesageReceive with the TAG value as NOTIFICATION_ID. On API 26 and above, sound and
 * vibration travel through the shared "ChannelId" channel. Older versions set vibration on the
 * builder and play the sound through a Ringtone. The notification is posted under PRIMARY_KEY, and
 * the title is also shown as a short toast.
 */
package jp.co.quasaza.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // TAG and PRIMARY_KEY both fall back to 30000 when the extra is absent, so broadcasts
        // lacking them share one notification slot. The scheduling calls put TAG as a String.
        String tagExtra = intent.getStringExtra("TAG");
        // parseInt needs a decimal integer: "42" gives 42, while a non-numeric TAG throws
        // NumberFormatException and ends onReceive before anything is posted.
        int TAG = tagExtra != null ? Integer.parseInt(tagExtra) : 30000;
        String title = intent.getStringExtra("TITLE");
        // PRIMARY_KEY is both the PendingIntent request code and the notification id, so a second
        // alarm with the same key replaces the first one's notification.
        int PRIMARY_KEY = intent.getIntExtra("PRIMARY_KEY", 30000);
        int SOUND_FILE_ID = intent.getIntExtra("SOUND_FILE_ID", 0);
        int SMALL_ICON_ID = intent.getIntExtra("SMALL_ICON_ID", 0);

        // NotificationManager の取得
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Log.i("Calender",title);

        Intent intentMA = new Intent(context, UnityMesageReceive.class);
        intentMA.addCategory(Intent.CATEGORY_LAUNCHER);
        intentMA.putExtra("NOTIFICATION_ID", TAG);

        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with the same request code and an
        // Intent equal apart from extras, so the new NOTIFICATION_ID is the one delivered. Newer
        // platform versions also require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent intent_notification = PendingIntent.getActivity(context,PRIMARY_KEY,intentMA,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // sound file path
        Uri alermSoundPath=Uri.parse("android.resource://com.example.app/" + SOUND_FILE_ID);


        // The channel id is ignored below API 26; from 26 on it must match the channel created
        // below, or the notification is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ChannelId");
        if (Build.VERSION.SDK_INT >= 26) {
            Log.i("Unity","alarmsound 1");
            String channel_id   = "ChannelId";
            String channel_name = "channel_name";
            String channel_description = "channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channel_id,channel_name,importance);
            channel.setDescription(channel_description);

            channel.enableLights(true);
            channel.setLightColor(Color.GRAY);
            channel.enableVibration(true);

            channel.setVibrationPattern( new long[]{ 1 } );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
            .build();
            channel.setSound(alermSoundPath,audioAttributes);

            // Creating a channel whose id already exists keeps its original sound, lights and
            // vibration, so on API 26 and above only the first SOUND_FILE_ID used for "ChannelId"
            // is heard.
            manager.createNotificationChannel(channel);

            // set attribute
            builder.setSmallIcon(SMALL_ICON_ID);
            builder.setColor(Color.TRANSPARENT);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setShowWhen(true);
            // From API 26 on, the channel's settings take the place of these defaults.
            builder.setDefaults( Notification.DEFAULT_ALL );
            builder.setContentIntent(intent_notification);
            builder.setAutoCancel(true);
        } else {
            Log.i("Unity","alarmsound 2");
            builder.setSmallIcon(SMALL_ICON_ID);
            builder.setColor(Color.TRANSPARENT);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setShowWhen(true);

            builder.setDefaults( Notification.DEFAULT_ALL );

            builder.setContentIntent(intent_notification);
            builder.setAutoCancel(true);
            // Below API 26 vibration is set per notification, because there is no channel to hold
            // it.
            builder.setVibrate(new long[] { 1 } );

            // sound file
            Ringtone r = RingtoneManager.getRingtone(context, alermSoundPath);
            // Below API 26 there is no channel to carry the sound, so it is played here directly.
            // getRingtone gives null for a sound it cannot resolve.
            if (r != null) {
                r.play();
            }
        }


        // Calling notify with an id already in use replaces that notification instead of adding
        // another.
        Notification notification = builder.build();

        // Notification の表示
        manager.notify(PRIMARY_KEY,notification);

        // トースト通知
        Toast toast = Toast
                .makeText(context, title, Toast.LENGTH_SHORT);
        toast.show();
    }
}
