/*
 * Stand-in for the Unity engine's UnityPlayer: the engine is not part of this build. It keeps the
 * running activity and records each message the Java side sends to the game, so that a run or a
 * test can read what the game received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Each entry is {gameObject, methodName, argument}, in the order sent. */
	public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String gameObject, String methodName, String argument) {
		Log.i("Unity", gameObject + "." + methodName + "(" + argument + ")");
		sentMessages.add(new String[]{gameObject, methodName, argument});
	}
}
