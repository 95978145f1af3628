package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's native activity: the game's main activity extends it. The
 * engine itself is not here, so it is a plain Activity.
 */
public class UnityPlayerNativeActivity extends Activity {
}
