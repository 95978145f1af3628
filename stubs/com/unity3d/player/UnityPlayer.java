package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's message bridge: instead of calling a method on a GameObject in
 * the running scene, each message is logged under the tag "Unity" so a run shows what reached the
 * game.
 */
public final class UnityPlayer {

    public static final String TAG = "Unity";

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
    }
}
