/*
 * Demo activity that starts the shared Platform layer, registers callbacks for full-screen ads,
 * server time and in-app purchase consumption, and wires each test button to a message posted to
 * Platform's handler. Its lifecycle calls are passed on to the matching Platform methods after the
 * framework's own handling. Key events go first to whichever static full-screen view in Resources
 * is showing. Only when neither is showing does Back open an exit confirmation. The static
 * mActivity reference is set in onCreate and later used by the exit dialog to finish the activity.
 */
package com.doodlemobile.gamecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;

public class DGameTestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {


	/**
	 * Static reference to the current instance, set in onCreate; showExitDialog builds its dialog
	 * on it and finishes it when Yes is chosen.
	 */
	private static Activity mActivity;
	static final int MSG_MOREGAMES = 1;
	/**
	 * On MSG_MOREGAMES this relabels the show_next button, so it relies on setContentView having
	 * run before any such message is handled.
	 */
	public Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MOREGAMES:
				((Button)findViewById(R.id.show_next)).setText("Moregameschanged!!");
				break;
			}
		}
		
	};
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		Window window = mActivity.getWindow();  
		// Lets the window extend past the screen decorations so content can draw under the status
		// and navigation bars.
		window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,   
		        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
        // IMMERSIVE_STICKY and the related flags need API 19, so older devices keep only the
        // no-limits layout flag.
        if (Build.VERSION.SDK_INT >= 19) {
        	WindowManager.LayoutParams params = window.getAttributes();
        	params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        			| View.SYSTEM_UI_FLAG_FULLSCREEN
        			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        	window.setAttributes(params);
        }
        Platform.setFull_Admob_ID("YOUR_ADMOB_FULL_ID");
		Platform.setFaceBookADID("YOUR_FACEBOOK_AD_ID");
		Platform.setFull_Admob_ID3("YOUR_ADMOB_FULL_ID3");
        Platform.onCreate(this,false,false);
        Platform.setFullScreenTaskBeginListener(new Resources.FullScreenTaskBeginListener() {
			@Override
			public void onFullScreenTaskBegined() {
				Log.e("FullScreen", "task begin now");
			}
        	
        });
        Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
			@Override
			public void onServerTimeRecived(long servertime) {
				Log.e("ServerTime", "ServerTime: "+servertime);
		    	// Any negative time counts as a failure; the -1 test is already covered by the
		    	// negative check.
		    	if(servertime == -1 || servertime < 0){
		    		Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
		    	}else{
		    		// The local-zone time is stored before the bonus-day calls, which both read
		    		// it; e.g. a server time of 1000 with an offset of 3600 stores 4600.
		    		DGlobalPrefences.serverTime = servertime + DGlobalPrefences.GetTimeZoneOffsetSecond();
		            DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
		            DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
		    	}
			}
        	
        });
        Platform.setGetFullScreenResultListener(new Resources.GetFullScreenResultListener() {
			@Override
			public void onFullScreenResultRecived(String message, int retCode) {
				Log.e("FullScreen","Result is: "+message);
			}
		});
        Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
			@Override
			public void onFullSCreenClosed() {
				Log.e("FullScreen","FullScreen Closed!");
			}
		});
        Platform.setFullScreenClickListener(new Resources.FullScreenClickListener() {
			@Override
			public void onFullScreenClicked() {
				Log.e("FullScreen","FullScreen Clicked!");
			}
		});
        Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener() {
			@Override
			public void onAdmobFullClosed() {
				Log.e("Admob", "Admob Closed!");
			}
		});
        Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener() {
			
			@Override
			public void onInAppBillingStartConsume(IabHelper mHelper, Purchase purchase,
					IabHelper.OnConsumeFinishedListener mConsumFinishedlistener) {
				Log.e("InAppBillingStartConsume", "Starting Consume, but connect server first.");
        		try{
    	    		// Consumption runs only when all three arguments are present; otherwise it
    	    		// only logs, and the purchase stays unconsumed.
    	    		if(mHelper == null || purchase == null || mConsumFinishedlistener == null){
    	    			Log.e("DoodleStore", "StartConsumeListener failed"+", mHelper = "+mHelper
    	    					+", purchase = "+purchase+", mConsumeFinishedlistener = "+
    	    					mConsumFinishedlistener);
    	    		}else{
    	    			mHelper.consumeAsync(purchase, mConsumFinishedlistener);
    	    		}
    	    	}catch(IllegalStateException e){
    	    		// An IllegalStateException thrown by consumeAsync is printed rather than
    	    		// passed on, so the caller's loop over goods keeps going.
    	    		e.printStackTrace();
    	    	}
			}
			});
        
		// The content view must be set here, before the findViewById calls below that attach the
		// button listeners.
		setContentView(R.layout.gamecenter_main);
		mActivity = this;
		
		this.findViewById(R.id.moregames).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The buttons never build views themselves; each one posts a message code to
				// Platform's handler, which performs the work when the message is handled.
				Platform.getHandler(DGameTestActivity.this).sendEmptyMessage(Platform.HANDLER_MOREGAMES);
			}
		});

		this.findViewById(R.id.moregames_layout).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Platform.getHandler(DGameTestActivity.this).sendEmptyMessage(Platform.HANDLER_MOREGAMES_LAYOUT);
			}
		});

		this.findViewById(R.id.show_all).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Sends arg1 14, arg2 15 and a Rect from (0,720) to (480,800), a band 480 wide and
				// 80 tall, as the message object for the feature view.
				Message.obtain(Platform.getHandler(DGameTestActivity.this), 
						Platform.HANDLER_FEATURE_VIEW_SHOW, 14, 15, new Rect(0,720,480,800)).sendToTarget();
			}
		});
		
		this.findViewById(R.id.show_next).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Platform.getHandler(DGameTestActivity.this).sendEmptyMessage(Platform.HANDLER_FEATURE_VIEW_HIDE);
			}
		});

		this.findViewById(R.id.fullscreen).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The full-screen show message carries false as its object, while the exit variant
				// below carries true.
				Message msg = Platform.getHandler(DGameTestActivity.this).obtainMessage(Platform.HANDLER_FULL_SCREEN_SHOW, false);
				Platform.getHandler(DGameTestActivity.this).sendMessage(msg);
			}
		});
		
		this.findViewById(R.id.fullscreen_small).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg = Platform.getHandler(DGameTestActivity.this).obtainMessage(Platform.HANDLER_FULL_SCREEN_EXIT_SHOW, true);
				Platform.getHandler(DGameTestActivity.this).sendMessage(msg);
			}
		});
		
		this.findViewById(R.id.function_button).setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(DGameTestActivity.this, "CPU: "+android.os.Build.CPU_ABI, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Inflates example_dialog into a confirmation dialog; Yes finishes the activity through
	 * mActivity and No only dismisses the dialog.
	 */
	private void showExitDialog(){
		LayoutInflater  inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View featureView = inflater.inflate(R.layout.example_dialog,null);
		
		AlertDialog.Builder dialg = new AlertDialog.Builder(mActivity)
    		.setTitle("Are you sure exit?")
			.setView(featureView)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mActivity.finish();
				}
		     })
		    .setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		dialg.show();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Each lifecycle hook calls super first and then forwards to Platform.
		Platform.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		Platform.onStop();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Platform.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// The large full-screen view takes priority over the small one; a showing view gets the
		// key and its result is returned unchanged.
		if(Resources.fullScreen != null && Resources.fullScreen.isShowing()){
			return Resources.fullScreen.onKeyUp(keyCode, event);
		}else if(Resources.fullScreen_small != null && Resources.fullScreen_small.isShowing()){
			return Resources.fullScreen_small.onKeyUp(keyCode, event);
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(Resources.fullScreen != null && Resources.fullScreen.isShowing()){
			return Resources.fullScreen.onKeyDown(keyCode, event);
		}else if(Platform.isFullScreenSmallShowing()){
			return Resources.fullScreen_small.onKeyDown(keyCode, event);
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Permission results arrive here and are ignored, so nothing happens on either grant or
	 * denial.
	 */
	@SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }
}
