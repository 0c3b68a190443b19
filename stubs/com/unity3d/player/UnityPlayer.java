/*
 * Stand-in for the Unity engine's message bridge (the host program, not rebuilt here). The game's
 * C# side would receive each message; here each one is logged as object.method(text), tag
 * "UnityPlayer", so a run shows what the game heard.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
