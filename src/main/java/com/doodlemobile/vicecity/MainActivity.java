/*
 * Hosts the Unity game and gives it Java entry points for ads, billing, sign-in, sharing,
 * notifications and device state. Most entry points queue a message code on myHandler. MyHandler
 * then runs the matching Platform, DoodleAds, PurchaseHelper or sign-in step on the main thread.
 * Results come back to Unity through UnityPlayer.UnitySendMessage, mostly to the "GameManager"
 * object. onCreate must run first: it builds purchaseHelper, the ad and Facebook helpers and the
 * Google client, which later calls and lifecycle hooks depend on.
 */
package com.doodlemobile.vicecity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.BannerConfig;
import com.doodlemobile.helper.DAdsConfig;
import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.helper.DoodleAdsListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own DoodleAdsListener: DoodleAds.onCreate receives this activity and reads the ad
 * configs and video callbacks below from it.
 */
public class MainActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback,DoodleAdsListener{
	/**
	 * Null when the API level is below 14 or Play services are unavailable. getIdToken and signOut
	 * check this and show a toast instead.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * Request code for the Google sign-in activity. onActivityResult matches it to route the
	 * returned intent to handleSignInResult.
	 */
	private static final int RC_GET_TOKEN = 9204;

	/**
	 * Overlay from R.layout.main. Looked up in onCreate and hidden only through the
	 * HANDLER_FAKE_LOADING_HIDE message.
	 */
	private RelativeLayout fakeLoading;
	/**
	 * These two codes are public, unlike the private codes further down, and MyHandler turns them
	 * into Facebook sign-in and sign-out replies to Unity. Because they take 13 and 14, the
	 * private list jumps from 12 to 15 so every code stays unique.
	 */
	public static final int HANDLER_FACEBOOK_LINK_CALLBACK = 13,
			HANDLER_FACEBOOK_UNLINK_CALLBACK = 14;
	/**
	 * Set in onCreate to creation time plus 5000 ms; internalGetTimeLeft counts down to it.
	 */
	private long endLoadingTime;
	/**
	 * Target object for the video-ad callbacks; other replies name "GameManager" directly.
	 */
	public static String UnityPlatformObjName = "GameManager";

	/**
	 * Stored in every notification intent as the "unityClass" extra by internalSetNotification.
	 */
	public static String ActivityName = "com.doodlemobile.vicecity.MainActivity";
	/**
	 * Registered once in monitorBatteryState, kept in these fields and unregistered in onDestroy.
	 */
	private BroadcastReceiver batteryLevelRcvr;
	private IntentFilter batteryLevelFilter;
	/**
	 * Stays -1 until the first battery broadcast arrives, so Unity can tell "not known yet" from a
	 * real percentage.
	 */
	private int batteryLevel = -1;
	/**
	 * Lets showNormalDialog appear at most once per activity instance; reset to false in onCreate.
	 */
	private boolean mHasRequestPermission = false;

	/**
	 * Request code shared by the first permission request, the dialog's retry and
	 * onRequestPermissionsResult.
	 */
	private final int MY_PREMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
	/**
	 * Order matters here: the main layout is added before fakeLoading is looked up, and the
	 * Platform listener is set after Platform.onCreate. The permission request runs only when no
	 * rationale is due, which covers the first ask; after a denial the rationale path goes through
	 * showNormalDialog instead.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHasRequestPermission = false;
		prefs = getPreferences(MODE_PRIVATE);
		adsFree = prefs.getBoolean("adsFree", false);

		int WRITE_EXTERNAL_STORAGE_Permission  = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if(WRITE_EXTERNAL_STORAGE_Permission != PackageManager.PERMISSION_GRANTED){

			if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PREMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

			}

		}


		try {
			// Keeps the display awake for the whole time the game window is shown. A failure is
			// only logged.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Var.CheckIds(this);



		// The ad id is set before Platform.onCreate so the platform has it when it starts.
		Platform.setFull_Admob_ID("YOUR_ADMOB_FULL_ID");

		Platform.onCreate(this, false, true);

		// When the platform closes its full-screen view, Unity is told the same thing that the
		// back-key path in onKeyDown tells it.
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {

			@Override
			public void onFullSCreenClosed() {
				LogUtils.out("doodle platform full screen closed!");
				UnityPlayer.UnitySendMessage("GameManager",
						"HideFullScreenSmallFromAndroid", "");
			}


		});

		LayoutInflater inflater = this.getLayoutInflater();
		View mainView = inflater.inflate(R.layout.main, null);
		// addContentView lays the inflated view over the Unity content instead of replacing it, so
		// the loading overlay covers the game.
		addContentView(mainView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		fakeLoading = (RelativeLayout) findViewById(R.id.fake_loading);
		// Example: if onCreate runs at t, internalGetTimeLeft returns about 3000 two seconds later
		// and goes negative after t+5000.
		endLoadingTime = System.currentTimeMillis() + 5000;

		purchaseHelper = new PurchaseHelper(this);

		// 查看电池状态
		try {
			// Battery monitoring is optional; if registration throws, batteryLevel stays -1.
			monitorBatteryState();
		} catch (Exception e) {
			e.printStackTrace();
		}

		DoodleAds.onCreate(this,this);

		// Below API 9 facebookHelper stays null. Every use below checks for null, and sign-in
		// shows a toast instead.
		if (Build.VERSION.SDK_INT >= 9)
			facebookHelper = new FacebookHelper(this, savedInstanceState);
		else
			facebookHelper = null;

		intiGoogleSign();

	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * An empty array, so no banner is configured.
	 */
	@Override
	public BannerConfig[] getAdmobBannerConfigs() {
		return new BannerConfig[]{};
	}

	/**
	 * An empty array, so no interstitial is configured and the two interstitial callbacks below do
	 * nothing.
	 */
	@Override
	public DAdsConfig[] getInterstitialConfigs() {
		return new DAdsConfig[0];
	}

	@Override
	public void onInterstitialAdLoaded() {

	}

	@Override
	public void onInterstitialAdClosed() {

	}

	/**
	 * One rewarded-video source, Unity Ads. Its readiness and lifecycle come back through the
	 * onVideoAds callbacks below.
	 */
	@Override
	public DAdsConfig[] getVideoAdsConfigs() {
		return new DAdsConfig[]{
				new DAdsConfig(AdsType.UnityAds, "YOUR_UNITY_ADS_GAME_ID" , "rewardedVideo")
		};
	}

	/**
	 * Forwards the AdsType name to Unity. Each callback wraps the send so a failure is only
	 * logged.
	 */
	@Override
	public void onVideoAdsReady(AdsType adsVideoType) {
		try {
			UnityPlayer.UnitySendMessage(UnityPlatformObjName,
					"VideoAdsReadyCallBack", ""+adsVideoType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onVideoAdsSkipped(AdsType adsVideoType) {
		try {
			UnityPlayer.UnitySendMessage(UnityPlatformObjName,
					"VideoAdsSkipCallBack", adsVideoType.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onVideoAdsClosed(AdsType adsVideoType) {
		try {
			UnityPlayer.UnitySendMessage(UnityPlatformObjName,
					"VideoAdsClosedCallBack", adsVideoType.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the start as a one-entry Flurry event map "VideoAds" with show mapped to the type name.
	 */
	@Override
	public void onVideoShowStart(AdsType type) {
		try {
			flurryLogEventMap("VideoAds","show", type.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Private message codes for MyHandler. Each internal* method posts one, and handleMessage runs
	 * the matching action on the handler's thread.
	 */
	private final int HANDLER_RATING = 0;
	private final int HANDLER_FEATURE_VIEW_SHOW = 1;
	private final int HANDLER_FEATURE_VIEW_HIDE = 2;
	private final int HANDLER_FAKE_LOADING_HIDE = 3;
	private final int HANDLER_MOREGAMES = 4;
	private final int HANDLER_FULL_SCREEN_SMALL_SHOW = 5;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 6;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE = 7;
	private final int HANDLER_BILLING_CREATE = 8;
	private final int HANDLER_SHOW_TOAST_LONG = 9;
	private final int HANDLER_SHOW_TOAST_SHORT = 10;
	private final int HANDLER_BILLING_BUY = 11;
	private final int HANDLER_BILLING_COMSUMED = 12;
	private final int HANDLER_BILLING_QUERY = 15;
	private final int HANDLER_GOOGLE_SIGN_IN = 16;
	private final int HANDLER_GOOGLE_SIGN_OUT = 17;
	private final int HANDLER_ShowVideoAds = 18;
	/**
	 * Created with the no-argument Handler constructor while the activity is being built, so it is
	 * bound to the main looper. Queued work therefore always runs on the UI thread.
	 */
	public MyHandler myHandler = new MyHandler();



	private static final int supportSignVersion = 18;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Only ConnectionResult.SUCCESS counts. Any other code, such as a required update, is treated
	 * as no Play services.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		return resultCode == ConnectionResult.SUCCESS;
	}


	/**
	 * Asks for an ID token for the server client id in R.string.server_client_id, plus the email.
	 * Without the token, handleSignInResult would send a null token half to Unity.
	 */
	private void intiGoogleSign(){
		if(Build.VERSION.SDK_INT < 14){
			mGoogleSignInClient = null;
		}else{
			if (!checkPlayServices()) {
				mGoogleSignInClient = null;
				return;
			}
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(getString(R.string.server_client_id))
					.requestEmail()
					.build();
			mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

		}
	}
	/**
	 * Runs through HANDLER_GOOGLE_SIGN_IN. The result comes back in onActivityResult under
	 * RC_GET_TOKEN, not here.
	 */
	private void getIdToken(){
		Log.i("unity","getIdToken");
		if(mGoogleSignInClient != null){
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			startActivityForResult(signInIntent, RC_GET_TOKEN);
		}else{
			Toast.makeText(this,"This device is not supported.",Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * On success, Unity receives "id@idtoken" in one string and must split it at the '@'. On an
	 * ApiException only the status code is logged, and Unity gets no reply.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		Log.i("unity","handleSignInResult");
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			String idtoken = account.getIdToken();
			String id = account.getId();
			Log.i("unity","handleSignInResultid="+id);
			UnityPlayer.UnitySendMessage("GameManager","SignInGoogleSuccess",id+"@"+idtoken);
		} catch (ApiException e) {
			Log.w("unity", "signInResult:failed code=" + e.getStatusCode());
		}
	}

	/**
	 * Unity receives SignOutGoogleSuccess when the task completes, whatever its outcome; the
	 * listener does not check task success.
	 */
	private void signOut(){
		Log.i("unity","signOut");
		if(mGoogleSignInClient != null){
			 mGoogleSignInClient.signOut()
					.addOnCompleteListener(this,
							new OnCompleteListener<Void>() {
								@Override
								public void onComplete(Task<Void> task) {
									UnityPlayer.UnitySendMessage("GameManager","SignOutGoogleSuccess","");

								}
							});
		}else{
			Toast.makeText(this,"This device is not supported.",Toast.LENGTH_LONG).show();
		}

	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only the storage request code is handled; other codes fall through.
		switch (requestCode) {
			case MY_PREMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {


					// Stores the result in DGlobalPrefences in both branches, so other code can
					// read it without asking the system again.
					DGlobalPrefences.setPermission_WRITE_EXTERNAL_STORAGE(true);
				} else {
					DGlobalPrefences.setPermission_WRITE_EXTERNAL_STORAGE(false);

					// The rationale flag is true only after a denial without "don't ask again". A
					// permanent denial therefore shows no dialog.
					if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						showNormalDialog();
					}
				}

				break;

			}
		}

	}

	/**
	 * The guard flag limits the dialog to once per activity. "Yes" asks again only if a rationale
	 * is still due; "No" has no listener and just dismisses.
	 */
	private void showNormalDialog() {
		if (mHasRequestPermission == false) {
			mHasRequestPermission = true;
			final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			normalDialog.setIcon(R.drawable.app_icon);
			normalDialog.setTitle("Notice");
			normalDialog
					.setMessage("In order to save the game resource data, we need the authority to read external storage on your device.");
			normalDialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
								ActivityCompat.requestPermissions(MainActivity.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										MY_PREMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
							}
						}
					});
			normalDialog.setNegativeButton("No",
					null);
			// 显示
			normalDialog.show();

		}
	}

	/**
	 * Immersive sticky mode is set again each time focus returns, for example after a dialog or
	 * the share chooser. onResume applies the same flags.
	 */
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (Build.VERSION.SDK_INT >= 19) {
				getWindow().getDecorView().findViewById(android.R.id.content)
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}

	/**
	 * The receiver turns raw level and scale into a percentage, for example level 45 with scale 50
	 * gives 45*100/50 = 90. If either extra is missing or scale is 0, it stores 50.
	 */
	private void monitorBatteryState() {
		batteryLevelRcvr = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = 50;
				if (rawlevel >= 0 && scale > 0) {
					level = rawlevel * 100 / scale;
				}

				batteryLevel = level;

			}
		};
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
		// batteryLevel is usually set soon after onCreate.
		registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}

	private PurchaseHelper purchaseHelper;

	/**
	 * Stores the SKUs split at '#' in Var.coinSkus before billing is created, so the helper sees
	 * them. Example: "a#b#c" gives three entries, and an empty string gives one empty entry.
	 * serverId travels to createBilling in msg.obj.
	 */
	public void internalCreateBilling(String skus, String serverId) {
		String[] sub = skus.split("#");

		Var.coinSkus = new String[sub.length];
		for(int i=0;i<sub.length;i++){
			Var.coinSkus[i] = sub[i];
		}

		Message msg = new Message();
		msg.what = HANDLER_BILLING_CREATE;
		msg.obj = serverId;
		myHandler.sendMessage(msg);
	}

	/**
	 * The billing entry points only pass their string through msg.obj; PurchaseHelper does the
	 * work on the UI thread.
	 */
	public void internalComsumedPurchase(String sku) {
		Message msg = new Message();
		msg.what = HANDLER_BILLING_COMSUMED;
		msg.obj = sku;
		myHandler.sendMessage(msg);
	}

	public void internalQueryInventory(String serverId) {
		Message msg = new Message();
		msg.what = HANDLER_BILLING_QUERY;
		msg.obj = serverId;
		myHandler.sendMessage(msg);
	}

	public void internalBilling(String sku) {
		Message msg = new Message();
		msg.what = HANDLER_BILLING_BUY;
		msg.obj = sku;
		myHandler.sendMessage(msg);
	}

	/**
	 * The show and ready methods respect adsFree, but the hide methods do not, so a view already
	 * on screen can still be closed after ads are turned off.
	 */
	public void internalShowFeatureView() {

		Log.i("tag", " adsFree="+adsFree);
		if (!adsFree)
			myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}

	public void internalHideFeatureView() {
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}

	/**
	 * Reports false whenever adsFree is set, whatever the platform says.
	 */
	public boolean internalIsFulScreenSmallReady() {
		Log.i("tag", " adsFree="+adsFree);
		return adsFree ? false : Platform.isFullScreenSmallIsReady();
	}
	public boolean internalIsFullScreenSmallShowing(){
		return Platform.isFullScreenSmallShowing();
	}

	/**
	 * A percentage from 0 to 100, 50 when the broadcast lacked data, or -1 before any broadcast.
	 */
	public int internalGetBatteryState() {
		return batteryLevel;
	}

	public void internalShowFullScreenExitSmall() {
		Log.i("tag", " adsFree="+adsFree);
		if (!adsFree)
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
	}

	public void internalShowFullScreenSmall() {

		Log.i("tag", " adsFree="+adsFree);
		if (!adsFree)
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
	}

	public void internalHideFullScreenSmall() {

		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}

	public boolean internalIsAdsFree(){
		return adsFree;
	}

	public void internalShowVideoAds() {
		myHandler.sendEmptyMessage(HANDLER_ShowVideoAds);
	}

	public boolean internalIsVideoAdsReady(){
		return DoodleAds.isVideoAdsReady();
	}

	/**
	 * Returns -1 as soon as the full-screen ad is ready. Otherwise it returns milliseconds until
	 * onCreate's 5-second deadline, which turns negative once the deadline has passed.
	 */
	public long internalGetTimeLeft() {
		if (Platform.isFullScreenSmallIsReady()) {
			return -1;
		}
		return endLoadingTime - System.currentTimeMillis();
	}

	public void internalHideFakeLoading() {
		Log.i("tag", "internalHideFakeLoading");
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}

	/**
	 * Comes straight from DGlobalPrefences.serverTime; the bonus methods below use the same value
	 * as their day reference.
	 */
	public long internalGetServerTime() {

		Log.i("tag", " get server time:" + DGlobalPrefences.serverTime);
		return DGlobalPrefences.serverTime;
	}

	public void internalMoreGames() {
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}

	public void internalRating() {
		Log.i("tag", " rating game");
		myHandler.sendEmptyMessage(HANDLER_RATING);

	}

	public void flurryLogEvent(String s) {
		FlurryAgent.logEvent(s);

	}

	/**
	 * Wraps a single key/value pair in a map, since the Flurry call takes parameters as a map.
	 */
	public void flurryLogEventMap(String title, String name, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(name, value);

		FlurryAgent.logEvent(title, map);
	}

	public int internalGetBonusCount() {

		return DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
	}

	public int internalGetBonusAlreadyGet() {
		return DGlobalPrefences.GetBonusAlreadyGet();
	}

	public void internalSetBonusCount() {
		DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
	}

	public String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * Runs on the UI thread. It shares plain text when the path is null, empty, or not an existing
	 * regular file, and otherwise shares the file as an image/png stream, through the app's
	 * FileProvider. The subject is the app name in both cases.
	 */
	public void shareImage(final String imagePath, final String msg,
						   final int bestScore) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				boolean sendText = false;
				if (imagePath == null || imagePath.equals("")) {
					sendText = true;
				} else {
					File f = new File(imagePath);
					if (f == null || !f.exists() || !f.isFile()) {
						sendText = true;
					}
				}
				if (sendText) {
					intent.setType("text/plain");
					intent.putExtra(
							Intent.EXTRA_TEXT,
							msg
									+ "\""
									+ MainActivity.this
									.getString(R.string.app_name)
									+ "\" This game is so AWESOME! My best score is "
									+ bestScore
									+ ",come and beat me now! Download from Google Play! https://play.google.com/store/apps/details?id="
									+ MainActivity.this.getPackageName()
									+ "&referrer=utm_source%3Dshare");
				} else {

					intent.setType("image/png");
					Uri u = FileProvider.getUriForFile(MainActivity.this,
							getPackageName() + ".fileprovider", new File(imagePath));
					intent.putExtra(Intent.EXTRA_STREAM, u);
				}
				intent.putExtra(Intent.EXTRA_SUBJECT,
						MainActivity.this.getString(R.string.app_name));
				// The chooser is launched with FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainActivity.this.startActivity(Intent.createChooser(intent,
						"Share image using"));

			}
		});
	}

	/**
	 * Posting through myHandler lets these toast methods be called from any thread; MyHandler
	 * ignores a null string.
	 */
	public void showToastLong(String toastString) {
		try {
			myHandler
					.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_LONG,
							toastString));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToastShort(String toastString) {
		try {
			myHandler.sendMessage(myHandler.obtainMessage(
					HANDLER_SHOW_TOAST_SHORT, toastString));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when an active network exists and reports connected. No network, or any exception,
	 * gives false.
	 */
	public boolean CheckNetworkAccess() {
		try {
			ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络连接管理的对象
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			// 判断当前网络是否已经连接
			if (info != null && info.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Every branch runs inside one try, so an exception in any action is logged and the handler
	 * keeps working for later messages.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case HANDLER_ShowVideoAds:
						DoodleAds.showVideoAds();
						break;
					case HANDLER_RATING:
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Opens the store page for this package. If no app handles the market
						// scheme, startActivity throws and a toast is shown instead.
						String referrer = "market://details?id="
								+ getPackageName();
						intent.setData(Uri.parse(referrer));
						try {
							MainActivity.this.startActivity(intent);

						} catch (Exception e) {
							Toast.makeText(MainActivity.this, "Market Not Work",
									Toast.LENGTH_LONG).show();
						}
						break;
					case HANDLER_FEATURE_VIEW_SHOW: {
						LogUtils.out("show feature view!");
						// Each Platform branch first checks that Platform has an activity, so
						// messages sent before Platform is ready are dropped.
						if (Platform.getActivity() != null) {
							Platform.getHandler(MainActivity.this)
									.sendMessage(
											Message.obtain(
													Platform.getHandler(MainActivity.this),
													Platform.HANDLER_FEATURE_VIEW_SHOW,
													Var.FEATURE_VIEW_RECT_BOTTOM_CENTER));
						}
					}
					break;
					case HANDLER_FEATURE_VIEW_HIDE: {
						if (Platform.getActivity() != null) {

							Platform.getHandler(MainActivity.this).sendEmptyMessage(Platform.HANDLER_FEATURE_VIEW_HIDE);
						}
					}
					break;
					case HANDLER_FAKE_LOADING_HIDE:
						// The overlay is only ever set to GONE, so once hidden it never comes
						// back.
						fakeLoading.setVisibility(View.GONE);
						break;
					case HANDLER_MOREGAMES: {

						if (Platform.getActivity() != null) {
							Platform.getHandler(MainActivity.this).sendEmptyMessage(Platform.HANDLER_MOREGAMES);
						}
					}
					break;
					case HANDLER_FULL_SCREEN_SMALL_SHOW: {
						if (Platform.getActivity() != null) {

							Platform.getHandler(MainActivity.this).sendEmptyMessage(Platform.HANDLER_FULL_SCREEN_SHOW);
						}
					}
					break;
					case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW: {
						LogUtils.out("show full screen small exit!");
						if (Platform.getActivity() != null) {

							Message m = Platform.getHandler(MainActivity.this)
									.obtainMessage(
											Platform.HANDLER_FULL_SCREEN_EXIT_SHOW,
											true);
							Platform.getHandler(MainActivity.this).sendMessage(m);
						}
					}
					break;
					case HANDLER_FULL_SCREEN_SMALL_HIDE:
						LogUtils.out("hide full screen small");
						if (Platform.getActivity() != null)
							Platform.getHandler(MainActivity.this).sendEmptyMessage(Platform.HANDLER_FULL_SCREEN_HIDE);
						break;
					case HANDLER_BILLING_CREATE:
						// The casts rely on the internal* billing methods always putting a String
						// in msg.obj.
						String id = (String) msg.obj;
						purchaseHelper.createBilling(id);
						break;
					case HANDLER_BILLING_COMSUMED:
						String sku1 = (String) msg.obj;
						purchaseHelper.comsumedPurchase(sku1);
						break;
					case HANDLER_BILLING_BUY:
						String sku = (String) msg.obj;
						purchaseHelper.callBilling(sku);
						break;
					case HANDLER_BILLING_QUERY:
						String serverid = (String) msg.obj;
						purchaseHelper.queryInventory(serverid);
						break;
					case HANDLER_SHOW_TOAST_LONG:
						if (msg.obj != null)
							Toast.makeText(MainActivity.this, (String) msg.obj,
									Toast.LENGTH_LONG).show();
						break;
					case HANDLER_SHOW_TOAST_SHORT:
						if (msg.obj != null)
							Toast.makeText(MainActivity.this, (String) msg.obj,
									Toast.LENGTH_SHORT).show();
						break;
					case HANDLER_FACEBOOK_LINK_CALLBACK:
						Log.e("HANDLER_FACEBOOK_LINK_CALLBACK", "HANDLER_FACEBOOK_LINK_CALLBACK");
						// msg.obj must be a FacebookHelper.FacebookMsg. Unity receives id and
						// token joined by '@', the same format as Google sign-in.
						Log.e("id",((FacebookHelper.FacebookMsg)msg.obj).id);
						UnityPlayer.UnitySendMessage("GameManager","SignInFacebookSuccess",((FacebookHelper.FacebookMsg)msg.obj).id +"@"+((FacebookHelper.FacebookMsg)msg.obj).token);
						break;
					case HANDLER_FACEBOOK_UNLINK_CALLBACK:
						UnityPlayer.UnitySendMessage("GameManager","SignOutFacebookSuccess","");
						break;
					case HANDLER_GOOGLE_SIGN_IN:
						getIdToken();
						break;
					case HANDLER_GOOGLE_SIGN_OUT:
						signOut();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private SharedPreferences prefs;
	private boolean adsFree;

	/**
	 * Changes only when the value differs. This field is what the ad show and ready methods check
	 * before queuing anything.
	 */
	public void setAdsFree(boolean adsFree) {
		if (this.adsFree != adsFree) {
			this.adsFree = adsFree;
			try {
				prefs.edit().putBoolean("adsFree", adsFree).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private FacebookHelper facebookHelper;

	public void internalFacebookSignIn() {
		if (facebookHelper == null)
			Toast.makeText(this,"This device is not supported.",Toast.LENGTH_LONG).show();
		else
			facebookHelper.signIn();
	}

	public void internalFacebookSignOut() {
		if (facebookHelper == null)
			Toast.makeText(this,"This device is not supported.",Toast.LENGTH_LONG).show();
		else {
			Log.i("tag", " internalFacebookSignOut");
			facebookHelper.signOut();
		}
	}

	public void googleSignIn(){
		myHandler.sendEmptyMessage(HANDLER_GOOGLE_SIGN_IN);
	}

	public void googleSignOut(){
		myHandler.sendEmptyMessage(HANDLER_GOOGLE_SIGN_OUT);
	}
	@SuppressLint("NewApi")
	public int internalGetSDKVersion() {
		return Build.VERSION.SDK_INT;
	}


	/**
	 * PurchaseHelper checks the result first; if it consumes the result, nothing else sees it.
	 * Otherwise the result goes to super, the Facebook helper, and Google sign-in when the code is
	 * RC_GET_TOKEN.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
									Intent intent) {


		if (purchaseHelper.handleActivityResult(requestCode, responseCode,
				intent)) {
		} else {
			super.onActivityResult(requestCode, responseCode, intent);
			if (facebookHelper != null)
				facebookHelper.onActivityResult(requestCode, responseCode,
						intent);
			if (requestCode == RC_GET_TOKEN) {
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
				handleSignInResult(task);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Platform.onStart();
		// Opens the Flurry session here; onStop closes it, so the two calls stay paired per
		// visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Platform.onPause();

		if (facebookHelper != null) {
			facebookHelper.onPause();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		try {
			// Sets the same immersive flags as onWindowFocusChanged, guarded so a failure does not
			// stop the Platform and Facebook resume calls below.
			if (Build.VERSION.SDK_INT >= 19) {
				getWindow().getDecorView().findViewById(android.R.id.content)
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		Platform.onResume();

		if (facebookHelper != null) {
			facebookHelper.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

		Platform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.onDestroy();
		purchaseHelper.onDestroy();

		if (facebookHelper != null)
			facebookHelper.onDestroy();
		try {
			unregisterReceiver(batteryLevelRcvr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the full-screen small view is showing, Back hides it, tells Unity, and is consumed.
	 * Every other key goes to the Unity activity as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean suppress = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && internalIsFullScreenSmallShowing()) {
			internalHideFullScreenSmall();
			UnityPlayer.UnitySendMessage("GameManager",
					"HideFullScreenSmallFromAndroid", "");
			suppress = true;
		} else {
			suppress = super.onKeyDown(keyCode, event);
		}
		return suppress;
	}
    /**
     * Day offsets from today indexed by the day argument of SetNotification. For example, day 5
     * means 7 days ahead. The largest value, 14, times 86,400,000 ms is 1,209,600,000, which still
     * fits in int arithmetic.
     */
    public int[] days = {0,1,2,3,4,7,14};
    /**
     * Rebuilds an intent with the same component and action and the same request code as
     * SetNotification. PendingIntent matching ignores extras, so this finds and cancels the alarm
     * set under the same id.
     */
    public void internalCancelNotification(int id)
    {
        // Uses UnityPlayer.currentActivity rather than this for the alarm service and the
        // PendingIntent context.
        Activity currentActivity = UnityPlayer.currentActivity;
        //[1]获取闹钟管理的实例
        AlarmManager am = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);
        //[2]创建Intent
        //指定开启系统的哪个broadcast
        Intent intent = new Intent(currentActivity,MyReceiver.class).setAction(MyReceiver.class.getName());
        //[3]创建PendingIntent
        PendingIntent pendingIntent=
                PendingIntent.getBroadcast(currentActivity, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //[4]取消闹钟
        am.cancel(pendingIntent);
    }
    // 设置提醒通知（id, day, 提醒时间delay(分钟)，消息标题，消息内容）
    public void internalSetNotification(int id,int day,long delay, String title, String message) {
        try {
            // The type extra is always the literal "type", and the unity class is always
            // ActivityName.
            SetNotification(id, day, ActivityName, delay, title, message,"type");  
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alarm's PendingIntent uses id as its request code with FLAG_UPDATE_CURRENT, so setting
     * the same id again replaces the earlier alarm and its extras. Different ids give separate
     * alarms.
     */
    public void SetNotification(final int id, int day, final String unityClass, long delay, final String title, final String message,final String type){
       
            Activity currentActivity = UnityPlayer.currentActivity;

            //获取闹钟管理的实例
            AlarmManager am = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);

           
            //指定开启系统的哪个broadcast
            Intent intent = new Intent(currentActivity,MyReceiver.class).setAction(MyReceiver.class.getName());

            intent.putExtra("title", title);
            intent.putExtra("message", message);
            // The receiver gets id % 3, not the id itself. For example, ids 1 and 4 both arrive as
            // 1.
            intent.putExtra("id",id % 3);
            intent.putExtra("unityClass",unityClass);
            intent.putExtra("Type",type);

            long time_zero = todayZero(); // 返回本地时间今天的 00:00
            // Example: day 2 with delay 600 gives local midnight today + 2 days + 600 minutes,
            // that is 10:00 two days from now. Day 0 with a delay that is already past schedules a
            // time in the past.
            long time_ms = days[day]*24*3600*1000+ time_zero+delay*1000*60; // day  天后的 00:00分  的时间戳   + delay 分钟 （在当天的 10点 执行，要传入600）

            // RTC_WAKEUP treats time_ms as wall-clock time and wakes the device when it fires.
            am.set(AlarmManager.RTC_WAKEUP, time_ms, PendingIntent.getBroadcast(currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
      
      }
	/**
	 * Local midnight of the current day, in milliseconds since the epoch, using the default time
	 * zone that Calendar.getInstance applies.
	 */
	public long todayZero()
	{
		Calendar day = Calendar.getInstance() ;
		Date date = new Date();
		day.setTime(date);

		day.set(Calendar.HOUR_OF_DAY,0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTime().getTime();
	}

	public boolean IsEnglishLanguage()
	{

		try {
			// True only for a default locale whose language is "en", in any region; every other
			// case returns false.
			if ( Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Looks up a string resource named after the default country code, for example "US". If no
	 * such resource exists, getIdentifier returns 0, getString throws, and the method returns
	 * null.
	 */
	public String GetCountryServerArea()
	{

		String result = null;
		try {
			String CountryName =  Locale.getDefault().getCountry();
			int CountryID = getResources().getIdentifier(CountryName, "string", getPackageName());
			result = getResources().getString(CountryID);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

}
