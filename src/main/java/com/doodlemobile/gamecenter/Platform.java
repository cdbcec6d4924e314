package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.cache.ExternalStorageIO;
import com.doodlemobile.gamecenter.cache.PreferencesCache;
import com.doodlemobile.gamecenter.fullscreen.CachedFSGameStrategy;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.gamecenter.net.DHttpClient;

import java.net.HttpURLConnection;

/**
 * The cross-promotion platform of the activity given to onCreate: the full-screen promotion, the
 * feature view, more games and the server time. Callers send the HANDLER_* codes to getHandler;
 * listeners are kept in Resources and run on the main thread.
 */
public class Platform {
	private static final String TAG = "Platform";

	private static final String FEATURE_SERVER = "http://f2.adserver.example/feature_server/";
	private static final String SERVER_TIME_URL = FEATURE_SERVER + "time.php";
	private static final String MOREGAMES_URL = FEATURE_SERVER + "moregames.php";

	public static final int HANDLER_MOREGAMES = 2;
	public static final int HANDLER_MOREGAMES_LAYOUT = 3;
	/** obj: the Rect to show the feature view at */
	public static final int HANDLER_FEATURE_VIEW_SHOW = 5;
	public static final int HANDLER_FEATURE_VIEW_HIDE = 6;
	/** obj: Boolean.TRUE for the exit form, else nothing or false */
	public static final int HANDLER_FULL_SCREEN_SHOW = 9;
	public static final int HANDLER_FULL_SCREEN_HIDE = 16;
	public static final int HANDLER_FULL_SCREEN_EXIT_SHOW = 17;

	private static Activity mActivity;
	private static Handler mHandler;
	private static boolean mIsLandscape;

	/** Both set once the full-screen game and its image are loaded. */
	private static FullScreenGame mFSGame;
	private static Bitmap mFSImage;

	private static View mFeatureView;
	private static Dialog mMoreGamesDialog;

	/** Kept only: no Admob or Facebook full-screen network is bundled. */
	private static String mFullAdmobID, mFullAdmobID3, mFaceBookADID;

	/**
	 * isApp picks the app or game folder (DoodleMobileAnaylise.gAppType); isLandscape fits the
	 * full-screen image to the screen's height rather than its width.
	 */
	public static void onCreate(Activity activity, boolean isApp, boolean isLandscape) {
		mActivity = activity;
		mIsLandscape = isLandscape;
		DoodleMobileAnaylise.gAppType = isApp ? 1 : 0;
		new DGlobalPrefences(activity);
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			DGlobalPrefences.setAppVersionCode(info.versionCode);
			DGlobalPrefences.setAppVersionName(info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler = new PlatformHandler();
		mFSGame = null;
		mFSImage = null;
		getServerTime();
		getFullScreenGame(activity);
	}

	public static Activity getActivity() {
		return mActivity;
	}

	public static Handler getHandler(Activity activity) {
		if (mHandler == null)
			mHandler = new PlatformHandler();
		return mHandler;
	}

	public static boolean isFullScreenSmallIsReady() {
		return mFSGame != null && mFSImage != null;
	}

	public static boolean isFullScreenSmallShowing() {
		return Resources.fullScreen_small != null && Resources.fullScreen_small.isShowing();
	}

	public static void onStart() {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
		if (isFullScreenSmallShowing())
			Resources.fullScreen_small.dismiss();
		Resources.fullScreen_small = null;
		if (mMoreGamesDialog != null && mMoreGamesDialog.isShowing())
			mMoreGamesDialog.dismiss();
		mMoreGamesDialog = null;
		hideFeatureView();
		mActivity = null;
	}

	public static void setFull_Admob_ID(String id) {
		mFullAdmobID = id;
	}

	public static void setFull_Admob_ID3(String id) {
		mFullAdmobID3 = id;
	}

	public static void setFaceBookADID(String id) {
		mFaceBookADID = id;
	}

	public static void setAdmobFullCloseListener(Resources.AdmobFullCloseListener l) {
		Resources.admobFullCloseListener = l;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener l) {
		Resources.fullScreenCloseListener = l;
	}

	public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener l) {
		Resources.fullScreenTaskBeginListener = l;
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener l) {
		Resources.getServerTimeListener = l;
	}

	public static void setGetFullScreenResultListener(Resources.GetFullScreenResultListener l) {
		Resources.getFullScreenResultListener = l;
	}

	public static void setFullScreenClickListener(Resources.FullScreenClickListener l) {
		Resources.fullScreenClickListener = l;
	}

	public static void setInAppBillingStartConsumeListener(Resources.InAppBillingStartConsumeListener l) {
		Resources.inappbillingStartListener = l;
	}

	private static class PlatformHandler extends Handler {
		PlatformHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				if (mActivity == null)
					return;
				switch (msg.what) {
				case HANDLER_MOREGAMES:
					openUrl(MOREGAMES_URL);
					break;
				case HANDLER_MOREGAMES_LAYOUT:
					showMoreGamesLayout();
					break;
				case HANDLER_FEATURE_VIEW_SHOW:
					showFeatureView((Rect) msg.obj);
					break;
				case HANDLER_FEATURE_VIEW_HIDE:
					hideFeatureView();
					break;
				case HANDLER_FULL_SCREEN_SHOW:
				case HANDLER_FULL_SCREEN_EXIT_SHOW:
					showFullScreen(msg.what == HANDLER_FULL_SCREEN_EXIT_SHOW
							|| Boolean.TRUE.equals(msg.obj));
					break;
				case HANDLER_FULL_SCREEN_HIDE:
					if (isFullScreenSmallShowing())
						Resources.fullScreen_small.dismiss();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the feature server's Date header in the background; the seconds (or -1 when it can't be
	 * reached) go to DGlobalPrefences.serverTime, then to the listener.
	 */
	private static void getServerTime() {
		final Handler handler = mHandler;
		new Thread() {
			public void run() {
				long time = -1;
				try {
					HttpURLConnection conn = DHttpClient.open(SERVER_TIME_URL);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && conn.getDate() > 0)
						time = conn.getDate() / 1000;
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final long serverTime = time;
				handler.post(new Runnable() {
					public void run() {
						Log.i(TAG, "server time: " + serverTime);
						DGlobalPrefences.serverTime = serverTime;
						if (Resources.getServerTimeListener != null)
							Resources.getServerTimeListener.onServerTimeRecived(serverTime);
					}
				});
			}
		}.start();
	}

	/**
	 * Loads the full-screen game and its image in the background, telling the task-begin listener
	 * when it starts and the result listener when it ends: ("success", 0), (the server's "all
	 * installed" message, 1) or ("failed", -1).
	 */
	private static void getFullScreenGame(final Activity activity) {
		final Handler handler = mHandler;
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						if (Resources.fullScreenTaskBeginListener != null)
							Resources.fullScreenTaskBeginListener.onFullScreenTaskBegined();
					}
				});
				FullScreenGame game = null;
				Bitmap image = null;
				boolean allInstalled = false;
				try {
					CachedFSGameStrategy strategy = new CachedFSGameStrategy(activity);
					game = strategy.getFSGame();
					allInstalled = strategy.allInstalled;
					if (game != null)
						image = loadImage(game.imageURI);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final FullScreenGame fsGame = game;
				final Bitmap fsImage = image;
				final boolean noGame = allInstalled;
				handler.post(new Runnable() {
					public void run() {
						Log.i(TAG, "full screen game: " + (fsImage == null ? null : fsGame.packageName));
						mFSGame = fsGame;
						mFSImage = fsImage;
						if (Resources.getFullScreenResultListener == null)
							return;
						if (isFullScreenSmallIsReady())
							Resources.getFullScreenResultListener.onFullScreenResultRecived("success", 0);
						else if (noGame)
							Resources.getFullScreenResultListener.onFullScreenResultRecived(
									CachedFSGameStrategy.ALL_INSTALLED, 1);
						else
							Resources.getFullScreenResultListener.onFullScreenResultRecived("failed", -1);
					}
				});
			}
		}.start();
	}

	/**
	 * The image from the platform folder on external storage, else from the network (then saved
	 * there); null when neither gives a picture.
	 */
	private static Bitmap loadImage(String url) throws Exception {
		ExternalStorageIO io = new ExternalStorageIO();
		String name = "fs_" + url.substring(url.lastIndexOf('/') + 1);
		byte[] data = io.hasFile(name) ? io.getFile(name) : null;
		if (data == null) {
			HttpURLConnection conn = DHttpClient.open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			data = DHttpClient.read(conn.getInputStream());
			io.saveFile(name, data);
		}
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (image == null)
			io.deleteFile(name);
		return image;
	}

	/**
	 * Shows the loaded game's image over the activity. A tap on the image opens its market page
	 * (and is remembered for the next request); a tap on the mask or Back closes it; the exit form
	 * adds an Exit button that finishes the activity. Only a user's close tells the close listener.
	 */
	private static void showFullScreen(boolean exit) {
		if (!isFullScreenSmallIsReady() || isFullScreenSmallShowing())
			return;
		final Activity activity = mActivity;
		final String packageName = mFSGame.packageName;
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		View layout = activity.getLayoutInflater().inflate(R.layout.dm_fullscreen_small, null);
		ImageView image = (ImageView) layout.findViewById(R.id.dm_fullscreen_image);
		image.setImageBitmap(mFSImage);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		if (mIsLandscape)
			image.setMaxHeight(dm.heightPixels * 3 / 4);
		else
			image.setMaxWidth(dm.widthPixels * 9 / 10);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PreferencesCache.getInstance(activity).putBoolean("hasclicked", true);
				new CachedFSGameStrategy(activity).deleteCache();
				openMarket(packageName, DGlobalPrefences.FStail);
				if (Resources.fullScreenClickListener != null)
					Resources.fullScreenClickListener.onFullScreenClicked();
				dialog.cancel();
			}
		});
		layout.findViewById(R.id.dm_fullscreen_mask).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		View exitButton = layout.findViewWithTag("exit");
		exitButton.setVisibility(exit ? View.VISIBLE : View.GONE);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		dialog.setContentView(layout);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				if (Resources.fullScreenCloseListener != null)
					Resources.fullScreenCloseListener.onFullSCreenClosed();
			}
		});
		Resources.fullScreen_small = dialog;
		dialog.show();
	}

	/**
	 * A bar at rect (in the activity's content) with the loaded game's image, linking to its market
	 * page; nothing while no game is loaded.
	 */
	private static void showFeatureView(Rect rect) {
		if (rect == null || mFeatureView != null || !isFullScreenSmallIsReady())
			return;
		final String packageName = mFSGame.packageName;
		View view = mActivity.getLayoutInflater().inflate(R.layout.dm_featureview, null);
		((ImageView) view.findViewById(R.id.feature_image)).setImageBitmap(mFSImage);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openMarket(packageName, DGlobalPrefences.FVtail);
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height(),
				Gravity.LEFT | Gravity.TOP);
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		mActivity.addContentView(view, params);
		mFeatureView = view;
	}

	private static void hideFeatureView() {
		if (mFeatureView != null && mFeatureView.getParent() != null)
			((ViewGroup) mFeatureView.getParent()).removeView(mFeatureView);
		mFeatureView = null;
	}

	/**
	 * The feature server's games page in a WebView; links that are not web pages (market) open in
	 * their app.
	 */
	private static void showMoreGamesLayout() {
		Dialog dialog = new Dialog(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
		View layout = mActivity.getLayoutInflater().inflate(R.layout.dm_moregames_layout, null);
		WebView webView = (WebView) layout.findViewById(R.id.dm_moregames_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http"))
					return false;
				openUrl(url);
				return true;
			}
		});
		webView.loadUrl(MOREGAMES_URL);
		dialog.setContentView(layout);
		mMoreGamesDialog = dialog;
		dialog.show();
	}

	/**
	 * tail is DGlobalPrefences.FStail or FVtail; the referrer ends with this app's package.
	 */
	private static void openMarket(String packageName, String tail) {
		openUrl("market://details?id=" + packageName + tail + mActivity.getPackageName());
	}

	private static void openUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
