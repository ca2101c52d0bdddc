package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * STAND-IN for Unity's player, which is not rebuilt here: the host sets currentActivity, and
 * UnitySendMessage only logs its arguments under the tag "UnityPlayer".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * In Unity this calls the named method on a GameObject; here nothing is delivered.
     */
    public static void UnitySendMessage(String gameObject, String method, String args) {
        Log.i("UnityPlayer", "UnitySendMessage(" + gameObject + ", " + method + ", " + args + ")");
    }
}
