/*
 * Stand-in for the Unity Ads SDK's ShowAdPlacementContent: content of type SHOW_AD. Showing it
 * starts AdActivity, a plain screen standing for the ad, with the placement id in the String extra
 * EXTRA_PLACEMENT_ID. The listener hears onAdStarted when the screen opens and onAdFinished when it
 * finishes: COMPLETED after its Close button (the ad watched to its end), SKIPPED after Back.
 */
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {
	public static final String EXTRA_PLACEMENT_ID = "placementId";

	public ShowAdPlacementContent(String placementId) {
		super(placementId, "SHOW_AD");
	}

	public void show(Activity activity, IShowAdListener listener) {
		AdActivity.listener = listener;
		activity.startActivity(new Intent(activity, AdActivity.class).putExtra(EXTRA_PLACEMENT_ID, placementId));
	}

	public static class AdActivity extends Activity {
		/** The listener of the last show, taken by the screen it starts. */
		static IShowAdListener listener;
		private IShowAdListener shown;
		private String placementId;
		private UnityAds.FinishState state = UnityAds.FinishState.SKIPPED;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			shown = listener;
			placementId = getIntent().getStringExtra(EXTRA_PLACEMENT_ID);
			TextView id = new TextView(this);
			id.setText(placementId);
			Button close = new Button(this);
			close.setText("Close");
			close.setOnClickListener(v -> {
				state = UnityAds.FinishState.COMPLETED;
				finish();
			});
			LinearLayout l = new LinearLayout(this);
			l.setOrientation(LinearLayout.VERTICAL);
			l.addView(id);
			l.addView(close);
			setContentView(l);
			shown.onAdStarted(placementId);
		}

		/** Back skips the ad: it ends the screen whatever task it is in. */
		@Override
		public void onBackPressed() {
			finish();
		}

		@Override
		public void finish() {
			super.finish();
			shown.onAdFinished(placementId, state);
		}
	}
}
