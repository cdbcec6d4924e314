/*
 * Stand-in for the Unity engine's UnityPlayerActivity: an Activity that sets
 * UnityPlayer.currentActivity and shows a plain game view where the engine would render.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		TextView gameView = new TextView(this);
		gameView.setText("Game");
		gameView.setGravity(Gravity.CENTER);
		gameView.setTextColor(Color.WHITE);
		gameView.setBackgroundColor(Color.rgb(27, 94, 32));
		setContentView(gameView);
	}
}
