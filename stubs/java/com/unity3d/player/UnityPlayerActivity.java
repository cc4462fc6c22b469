/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity: a plain Activity that
 * makes itself UnityPlayer.currentActivity when created, as the engine's does. It runs no game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
