/*
 * Opens the system share chooser from Unity's current activity. It sends the message with the url
 * appended and, when a path is given, attaches an image as a content or file URI.
 */
package jp.co.quasaza.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class SocialPost {
    private static final int ACTION_SEND_REQUEST = 1;

    public void Share(String message, String url, String imagePath) {

        Activity currentActivity = UnityPlayer.currentActivity;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        String type = "text/plain";

        // Any non-empty imagePath switches the type to image/png, whatever the file's actual
        // format.
        if (imagePath != null && imagePath.length() != 0) {

            type = "image/png";
        }

        intent.setType(type);

        if (url != null && url.length() != 0) {
            message = message + " " + url;
        }

        if (message != null && message.length() != 0) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }

        Uri uri = null;

        if (imagePath != null && imagePath.length() != 0) {

            // Android 7.0 以降は FileProvider 経由で URI を渡す
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {

                Context context = currentActivity.getApplicationContext();
                File file = new File(imagePath);
                // The authority must match a FileProvider declared under that name, and the file
                // must lie in one of its configured paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

            } else {
                uri = Uri.fromFile(new File(imagePath));
            }

            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        Intent chooser = Intent.createChooser(intent, "");

        // Intent.EXTRA_INITIAL_INTENTS に、投稿時のイメージ Intent を渡す
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {intent});

        // 投稿 Activity の起動
        currentActivity.startActivityForResult(chooser, ACTION_SEND_REQUEST);
    }

}
