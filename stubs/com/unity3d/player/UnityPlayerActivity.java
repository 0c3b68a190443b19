/*
 * Stand-in for the Unity engine's player activity (the host program, not rebuilt here): a plain
 * Activity, so that UnityGameActivity starts as it would under Unity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
