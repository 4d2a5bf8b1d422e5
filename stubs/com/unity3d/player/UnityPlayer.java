/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not available here): the activity the
 * game runs in, and UnitySendMessage, which here logs the object, method and message and keeps
 * them in SENT_MESSAGES (the engine stand-in's log) instead of calling into the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Every message sent, in order, as {object, method, message}.
     */
    public static final List<String[]> SENT_MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", "UnitySendMessage " + obj + "." + method + "(" + msg + ")");
        SENT_MESSAGES.add(new String[]{obj, method, msg});
    }
}
