/*
 * Exposes a static facade over one DoodleAds instance that owns the interstitial, banner and video
 * managers. onCreate builds that instance. It initializes the Google and Facebook ad SDKs by
 * reflection when they are present, and disposes the reflective Vungle, Unity and IronSource
 * helpers. It then creates a manager only for each config group the listener returns. Every later
 * static call forwards to _instance inside a try/catch. Show and reload actions are posted to
 * mHandler, so the managers run them on the looper thread that built the instance. onDestroy tears
 * the managers down and clears _instance.
 */
package com.doodlemobile.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Method;

public class DoodleAds {
	
	public enum VideoShowStrategy {
		FirstFirst,
		RoundRobin
	}
	
	/**
	 * The single live instance, set by the constructor and by onCreate and cleared by onDestroy.
	 * While it is null, every static method below fails inside its try/catch, so actions do
	 * nothing and queries return false.
	 */
	private static DoodleAds _instance;
	public static VideoShowStrategy videoShowStrategy = VideoShowStrategy.FirstFirst;
	public static void setVideoShowStrategy(VideoShowStrategy s) {
		videoShowStrategy = s;
	}
	public static int IMMERSIVE_MODE = -1;
	public static boolean DELAY_CreateBanner = true;
	public static boolean DELAY_CreateIntestitial =true;
	public static boolean DELAY_CreateVideoAds = true;
	public static long TIME_BANNER_DELAY = 200l;
	public static long TIME_INTERSTITIAL_DELAY = 300l;
	public static long TIME_VIDEOADS_DELAY = 200l;
	public static String LogMainTitle = "DoodleAds";
	public static boolean DEBUG = true;
	public static boolean DEBUG_TIME = false;
	/**
	 * Starts at 9 and is replaced with Build.VERSION.SDK_INT during construction. A value under 14
	 * makes the constructor skip all SDK and manager setup.
	 */
	public static int SDK_Version = 9;
	/**
	 * Construction start time in ms, recorded only when DEBUG_TIME is true. The timing prints
	 * subtract it to show the elapsed time after each setup stage.
	 */
	private long time = 0l;
	
	private DoodleAds(Activity activity,DoodleAdsListener listener) {
		// Published before setup finishes, so _instance already holds this object if setup returns
		// early; onCreate then assigns the same object again.
		_instance = this;
		
		if(DEBUG_TIME)
			time = System.currentTimeMillis();
		
		try{
			SDK_Version=android.os.Build.VERSION.SDK_INT;
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Below API 14 nothing is initialized and all three managers stay null. Later show calls
		// then throw inside their try/catch, and the ready/loaded queries report false. The
		// listener is never touched on this path.
		if(SDK_Version <14) {
			logInfo(LogMainTitle, "DoodleAds", "sdk version is < 14, create admob ads failed");
			return;
		} else {
			//通过反射初始化admob和facebook
			try {
				// Resolved by name, so the app still runs when the Google Mobile Ads library is
				// absent; the static initialize(Context) is invoked with the activity. Any
				// failure, not only a missing class, lands in the catch and is logged as class not
				// found.
				Class<?> clazz = Class.forName("com.google.android.gms.ads.MobileAds");
				Method method = clazz.getMethod("initialize", Context.class);
				if(DEBUG_TIME)
					System.out.println("time1:" + (System.currentTimeMillis() - time));
				method.invoke(null, activity);
			} catch (Exception e) {
				logError(LogMainTitle," MobileAds.initialize failed! ","MobileAds class not found");
			}
			
			try {
				// Same reflective pattern for the Facebook Audience Network SDK; if it is absent,
				// that is only logged.
				Class<?> clazz = Class.forName("com.facebook.ads.AudienceNetworkAds");
				Method method = clazz.getMethod("initialize", Context.class);
				if(DEBUG_TIME)
					System.out.println("time1:" + (System.currentTimeMillis() - time));
				method.invoke(null, activity);
			} catch (Exception e) {
				logError(LogMainTitle," AudienceNetworkAds.initialize failed! ","AudienceNetworkAds class not found");
			}

			// Runs the same static dispose calls as onDestroy before any manager is built. A
			// helper class that cannot be found or invoked is only logged.
			reflectStaticCall(vungleName, "dispose");
			reflectStaticCall(unityAdsName, "dispose");
			reflectStaticCall(ironSourceName, "dispose");
			
			if(DEBUG_TIME)
				System.out.println("time2:" + (System.currentTimeMillis() - time) + " " + System.currentTimeMillis());
			// Each manager is built only when the listener supplies its config array. A null array
			// leaves that manager null, and the matching facade calls then fail quietly. The
			// listener must be non-null here.
			if(listener.getInterstitialConfigs() != null) {
				interstitialHelper = new InterstitialManager(listener);
				if(DEBUG_TIME)
					System.out.println("time interstitial:" + (System.currentTimeMillis() - time));
			}
			if(listener.getAdmobBannerConfigs() != null) {
				bannerHelper = new BannerManager(listener);
				if(DEBUG_TIME)
					System.out.println("time banner:" + (System.currentTimeMillis() - time));
			}
			if(listener.getVideoAdsConfigs() != null) {
				videoAdsManager = new VideoAdsManager(listener);
				if(DEBUG_TIME)
					System.out.println("time video:" + (System.currentTimeMillis() - time));
			}
		}
	}
	
	public static void onCreate(Activity activity,DoodleAdsListener listener) {
		// Replaces any earlier instance without destroying it, so an earlier instance's managers
		// are left as they were unless onDestroy ran first.
		_instance = new DoodleAds(activity,listener);
		
		
	}
	
	public static void onResume() {
		// Forwards the lifecycle to the IronSource helper by reflection, then to the video manager
		// directly. A null instance or video manager is caught and printed.
		reflectStaticCall(ironSourceName, "onResume");
		try{
			_instance.videoAdsManager.onResume();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void onPause() {
		reflectStaticCall(ironSourceName, "onPause");
		try{
			_instance.videoAdsManager.onPause();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The reflective SDK disposals run even when _instance is null. Then each non-null manager is
	 * destroyed, and finally _instance is cleared, so later facade calls fail quietly until
	 * onCreate runs again.
	 */
	public static void onDestroy() {
		//释放vungle,unity广告sdk
		reflectStaticCall(vungleName, "dispose");
		reflectStaticCall(unityAdsName, "dispose");
		reflectStaticCall(ironSourceName, "dispose");
		try{
			if(_instance != null) {
				if(_instance.interstitialHelper != null)
					_instance.interstitialHelper.destroyInterstitial();
				if(_instance.bannerHelper != null)
					_instance.bannerHelper.destroyBanner();
				if(_instance.videoAdsManager != null)
					_instance.videoAdsManager.onDestroy();
				_instance.videoAdsManager = null;
				_instance.interstitialHelper = null;
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		_instance = null;
	}
	
	public static void setBannerViewLoadedListener(BannerViewLoadedListener l) {
		try{
			_instance.bannerHelper.setBannerViewLoadedListener(l);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// 视频广告
	public static void showVideoAds() {
		showVideoAds(null);
	}
	
	public static boolean isVideoAdsReady() {
		return isVideoAdsReady(null);
	}
	
	/**
	 * Returns at once; the actual show runs later on the handler thread via _showVideoAds.
	 */
	public static void showVideoAds(String showPlace){
		logInfo(LogMainTitle, "DoodleAds", " showVideoAds is called");
		try{
			_instance._showVideoAds(showPlace);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Queried synchronously on the calling thread, unlike the show calls. Any exception, including
	 * a null instance or video manager, yields false.
	 */
	public static boolean isVideoAdsReady(String showPlace){
		boolean b;
		try{
			b = _instance.videoAdsManager.isVideoAdsReady(null);
		}catch(Exception e){
			e.printStackTrace();
			b = false;
		}
		return b;
	}
	
	public static void reloadAllVideoAds(){
		logInfo(LogMainTitle, "DoodleAds", " showVideoAds is called");
		try{
			_instance._reloadAllVideoAds();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/******************************* Interstitial ***********************************/
	
	public static boolean hasInterstitialAdsReady(){
		boolean b;
		try{
			b = _instance.interstitialHelper.hasAdsReady();
		}catch(Exception e){
			e.printStackTrace();
			b = false;
		}
		return b;
	}
	
	// 横幅广告
	public static void showBanner(boolean b) {
		try{
			_instance._showBanner(b);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void showBanner(int index, boolean b) {
		try{
			_instance._showBanner(index, b);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Banner queries run on the calling thread and start from false, so a null instance or banner
	 * manager reports not loaded and not visible.
	 */
	public static boolean isBannerLoaded() {
		boolean b = false;
		try{
			b = _instance.bannerHelper.isBannerLoaded();
		}catch(Exception e){
			e.printStackTrace();	
		}
		return b;
	}
	public static boolean isBannerLoaded(int index) {
		boolean b = false;
		try{
			b = _instance.bannerHelper.isBannerLoaded(index);
		}catch(Exception e){
			e.printStackTrace();
		}
		return b;
	}
	public static boolean isBannerVisible() {
		boolean b = false;
		try{
			b = _instance.bannerHelper.isBannerVisible();
		}catch(Exception e){
			e.printStackTrace();
		}
		return b;
	}
	public static boolean isBannerVisible(int index) {
		boolean b = false;
		try{
			b = _instance.bannerHelper.isBannerVisible(index);
		}catch(Exception e){
			e.printStackTrace();
		}
		return b;
	}
	
	// 插页广告
	public static void showAdmobInterstitial(final int index) {
		try{
			_instance._showAdmobInterstitial(index);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// 插页广告
	public static void showFacebookInterstitial(final int index) {
		try{
			_instance._showFacebookInterstitial(index);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void showInterstitial() {
		try{
			_instance._showInterstitial();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void showInterstitial(long delayMillis) {
		try{
			_instance._showInterstitial(delayMillis);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void showInterstitial(String showPlace) {
		try{
			_instance._showInterstitial(showPlace);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void showInterstitialOnLoaded(long timeout) {
		try{
			_instance._showInterstitialOnLoaded(timeout);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void showInterstitialOnLoaded(long delayMillis, long timeout) {
		try{
			_instance._showInterstitialOnLoaded(delayMillis, timeout);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void cancelInterstitialOnLoaded() {
		try{
			_instance._cancelInterstitialOnLoaded();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A non-static inner handler, so it reads the enclosing instance's interstitialHelper. The
	 * no-argument Handler constructor binds it to the looper of the thread that constructs
	 * DoodleAds, which must have one. Messages whose what matches no case are ignored.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case SHOW_INTERSTITIAL:
					interstitialHelper.show();
					break;
				case SHOW_INTERSTITIAL_ON_LOADED: {
						// arg1 holds the timeout as an int, so only values up to Integer.MAX_VALUE
						// ms arrive unchanged; larger ones were narrowed when the message was
						// built.
						long timeout = msg.arg1;	
						interstitialHelper.showOnLoaded(timeout);
					}
					break;
				case SHOW_INTERSTITIAL_ShowPlace: {
						// obj carries the showPlace string set by _showInterstitial(String), and
						// it may be null.
						String showPlace = (String)msg.obj;	
						interstitialHelper.show(showPlace);
					}
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gated by DEBUG; when it is false, logInfo and logError return without writing. Output is a
	 * space, the key, two spaces, then the value, e.g. key k and value v give " k  v" under the
	 * given tag.
	 */
	public static void logInfo(String mainTitle,String key,String value){
		if (!DEBUG) {
			return;
		}
		Log.d(mainTitle, " " + key + "  " + value);
	}
	
	public static void logError(String mainTitle,String key,String value){
		if (!DEBUG) {
			return;
		}
		Log.e(mainTitle, " " + key + "  " + value);
	}
	
	//记录报错日志
	public static void toastError(String str) {
		// Routes to logError under LogMainTitle, so nothing is written when DEBUG is false.
		try {
			logError(LogMainTitle,"toast error: ",str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Helper classes in this package, named by string so they are reached only through
	 * reflectStaticCall; if one is absent, that is only logged.
	 */
	private static final String vungleName = "com.doodlemobile.helper.VungleAdsManager";
	private static final String unityAdsName = "com.doodlemobile.helper.UnityAdsManager";
	private static final String ironSourceName = "com.doodlemobile.helper.IronSourceAdsManager";
	
	private VideoAdsManager videoAdsManager;
	private BannerManager bannerHelper;
	private InterstitialManager interstitialHelper;
	
	/**
	 * The what codes dispatched by MyHandler. SHOW_INTERSTITIAL_ON_LOADED is also the code that
	 * _cancelInterstitialOnLoaded removes from the queue.
	 */
	private static final int SHOW_INTERSTITIAL = 2;
	private static final int SHOW_INTERSTITIAL_ON_LOADED = 3;
	private static final int SHOW_INTERSTITIAL_ShowPlace = 4;
	
	/**
	 * Created during field initialization, before the constructor body, on the thread running
	 * onCreate. Every runnable and message posted below runs on that thread's looper.
	 */
	private MyHandler mHandler = new MyHandler();
		
	/**
	 * Posts the show so videoAdsManager is used on the handler thread. showPlace is final so the
	 * runnable can capture it.
	 */
	public void _showVideoAds(final String showPlace) {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					try{
						videoAdsManager.showVideoAds(showPlace);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void _reloadAllVideoAds() {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					try{
						videoAdsManager.reloadAllVideoAds();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void _showBanner(final boolean b) {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					try{
						bannerHelper.show(b);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void _showBanner(final int index,final boolean b) {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					try{
						bannerHelper.show(index, b);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void _showAdmobInterstitial(final int index) {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					try{
						interstitialHelper.showAdmob(index);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void _showFacebookInterstitial(final int index) {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					try{
						interstitialHelper.showFacebook(index);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void _showInterstitial() {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					try{
						interstitialHelper.show();	
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void _showInterstitial(final String showPlace) {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					// Takes two queue hops: this runnable enqueues a SHOW_INTERSTITIAL_ShowPlace
					// message, and MyHandler calls show(showPlace) when that message is
					// dispatched.
					Message msg = mHandler.obtainMessage(SHOW_INTERSTITIAL_ShowPlace);
					msg.obj = showPlace;
					mHandler.sendMessage(msg);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void _showInterstitial(final long delayMillis) {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					// The delay counts from when this runnable runs on the handler thread. For
					// example, 300 dispatches SHOW_INTERSTITIAL about 300 ms after that.
					mHandler.sendEmptyMessageDelayed(SHOW_INTERSTITIAL, delayMillis);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void _showInterstitialOnLoaded(final long timeout) {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					// The timeout rides in arg1 and is handed to showOnLoaded by MyHandler when
					// the message is dispatched.
					mHandler.obtainMessage(SHOW_INTERSTITIAL_ON_LOADED, (int)timeout, 0).sendToTarget();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void _showInterstitialOnLoaded(final long delayMillis, final long timeout) {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					// The message is dispatched delayMillis after this runnable runs, and only
					// then does timeout reach showOnLoaded. For example, 500 and 3000 wait half a
					// second before passing 3000 on.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_INTERSTITIAL_ON_LOADED, (int)timeout, 0), delayMillis);	
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * This cancels a pending showOnLoaded inside the manager and the SHOW_INTERSTITIAL_ON_LOADED
	 * messages still queued in mHandler.
	 */
	private void _cancelInterstitialOnLoaded() {
		try{
			mHandler.post(new Runnable() {
				public void run() {
					try{
						// This runs as a posted runnable, so it follows any earlier-posted
						// runnable that enqueues SHOW_INTERSTITIAL_ON_LOADED. That message is
						// therefore already queued when it is removed here.
						mHandler.removeMessages(SHOW_INTERSTITIAL_ON_LOADED);
						interstitialHelper.cancelShowOnLoaded();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs an accessible no-argument constructor. Any failure returns null and is logged as
	 * ClassNotFound, whatever the cause.
	 */
	public static Object reflectCreate(String className) {
		Object o = null;
		try {
			Class<?> clazz = Class.forName(className);
			o = clazz.newInstance();
		} catch (Exception e) {
			logError(LogMainTitle,className,"ClassNotFound");
		}
		return o;
	}
	
	/**
	 * Invokes a public static no-argument method by name. A missing class or method, or an
	 * exception thrown by the method itself, is only logged, so callers continue.
	 */
	public static void reflectStaticCall(String className, String methodName) {
		try {
			Class<?> clazz = Class.forName(className);
			Method method = clazz.getMethod(methodName);
			method.invoke(null);
		} catch (Exception e) {
			logError(LogMainTitle, className + "  " + methodName + "  failed! ","ClassNotFound");
		}
	}
}
