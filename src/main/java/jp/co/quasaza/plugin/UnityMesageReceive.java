package jp.co.quasaza.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.quasaza.unity.UnityPlayerActivityEx;

/**
 * Opened by a tap on a notification that AlarmReceiver or NotificationReceiver posted. Starts the
 * game's activity with the extras it was opened with, so the game reads NOTIFICATION_ID from its
 * intent, and finishes itself.
 */
public class UnityMesageReceive extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, UnityPlayerActivityEx.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
