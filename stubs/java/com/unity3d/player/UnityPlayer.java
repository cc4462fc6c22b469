/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which the engine supplies in a
 * real build. Only the members the plug-in calls: the current activity, and UnitySendMessage,
 * which prints one line per call so that a run shows what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
