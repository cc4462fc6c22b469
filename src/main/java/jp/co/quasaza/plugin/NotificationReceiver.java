/*
 * Posts a notification from a broadcast in the same way as AlarmReceiver, sharing its "ChannelId"
 * channel and its tap target, with two differences. TAG is passed through unparsed as a String.
 * The notification is posted under the pair of title and PRIMARY_KEY. The title is also shown as a
 * toast.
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

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("Unity","受信");

        String TAG = intent.getStringExtra("TAG");
        String title = intent.getStringExtra("TITLE");
        // PRIMARY_KEY defaults to 0 here, not 30000 as in AlarmReceiver, and it serves as the
        // PendingIntent request code as well as the notification id.
        int PRIMARY_KEY = intent.getIntExtra("PRIMARY_KEY", 0);
        int SOUND_FILE_ID = intent.getIntExtra("SOUND_FILE_ID", 0);
        int SMALL_ICON_ID = intent.getIntExtra("SMALL_ICON_ID", 0);

        // NotificationManager の取得
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentMA = new Intent(context, UnityMesageReceive.class);
        intentMA.addCategory(Intent.CATEGORY_LAUNCHER);
        // NOTIFICATION_ID is a String here and may be null, whereas AlarmReceiver puts an int
        // under the same key.
        intentMA.putExtra("NOTIFICATION_ID", TAG);

        // Both receivers build this Intent with the same component and category, and extras are
        // ignored when matching. An equal PRIMARY_KEY from either receiver therefore cancels the
        // other's pending tap action.
        PendingIntent intent_notification = PendingIntent.getActivity(context,PRIMARY_KEY,intentMA,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // sound file path
        Uri alermSoundPath=Uri.parse("android.resource://com.example.app/" + SOUND_FILE_ID);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ChannelId");

        if (Build.VERSION.SDK_INT >= 26) {
            Log.i("Unity","UnitySound1  soundFileId" + SOUND_FILE_ID);
            // This is the same channel id as AlarmReceiver, so whichever receiver creates it first
            // fixes the sound; re-creating an existing channel does not change it.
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

            manager.createNotificationChannel(channel);

            // set attribute
            builder.setSmallIcon(SMALL_ICON_ID);
            builder.setColor(Color.TRANSPARENT);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setShowWhen(true);
            builder.setDefaults( Notification.DEFAULT_ALL );
            builder.setContentIntent(intent_notification);
            builder.setAutoCancel(true);
        } else {
            builder.setSmallIcon(SMALL_ICON_ID);
            builder.setColor(Color.TRANSPARENT);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setShowWhen(true);

            builder.setDefaults( Notification.DEFAULT_ALL );

            builder.setContentIntent(intent_notification);
            builder.setAutoCancel(true);

            Ringtone r = RingtoneManager.getRingtone(context, alermSoundPath);
            // Below API 26 the custom sound is played directly, since there is no channel.
            // getRingtone gives null for a sound it cannot resolve.
            if (r != null) {
                r.play();
            }
        }

        Notification notification = builder.build();

        // Notification の表示（タイトルをタグとして使用）
        String notification_id = title;

        // Notifications are keyed by tag and id together, so alarms with equal PRIMARY_KEY but
        // different titles appear side by side, while a null title acts as no tag.
        manager.notify(notification_id, PRIMARY_KEY,notification);

        // トースト通知
        Toast toast = Toast
                .makeText(context, title, Toast.LENGTH_SHORT);
        toast.show();
    }
}
