/*
 * Static fields shared between Platform and the app. Platform's setters write the listeners, and
 * Platform reads them on the main thread, checking each for null first. fullScreen_small holds the
 * dialog Platform last showed, so Platform can test whether it is showing and dismiss it.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Dialog;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

/**
 * The full-screen dialogs and the listeners Platform fires. Only the small full-screen dialog has a
 * layout (dm_fullscreen_small), so fullScreen stays null.
 */
public class Resources {

	public static Dialog fullScreen;
	/**
	 * Set just before the dialog is shown; Platform.onDestroy dismisses it if it is showing and
	 * sets it to null.
	 */
	public static Dialog fullScreen_small;

	public static FullScreenCloseListener fullScreenCloseListener;
	public static FullScreenTaskBeginListener fullScreenTaskBeginListener;
	public static GetServerTimeListener getServerTimeListener;
	public static GetFullScreenResultListener getFullScreenResultListener;
	public static FullScreenClickListener fullScreenClickListener;
	public static AdmobFullCloseListener admobFullCloseListener;
	public static InAppBillingStartConsumeListener inappbillingStartListener;

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}

	public interface FullScreenTaskBeginListener {
		void onFullScreenTaskBegined();
	}

	public interface GetServerTimeListener {
		/** servertime in seconds, or -1 when the server can't be reached */
		void onServerTimeRecived(long servertime);
	}

	public interface GetFullScreenResultListener {
		/**
		 * retCode 0 comes with "success", 1 with CachedFSGameStrategy.ALL_INSTALLED, and -1 with
		 * "failed".
		 */
		void onFullScreenResultRecived(String message, int retCode);
	}

	public interface FullScreenClickListener {
		void onFullScreenClicked();
	}

	public interface AdmobFullCloseListener {
		void onAdmobFullClosed();
	}

	public interface InAppBillingStartConsumeListener {
		void onInAppBillingStartConsume(IabHelper mHelper, Purchase purchase,
				IabHelper.OnConsumeFinishedListener mConsumFinishedlistener);
	}
}
