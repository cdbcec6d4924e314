/*
 * Wraps the Facebook SDK for one MainActivity. The constructor initialises the SDK, registers the
 * login and share callbacks on one CallbackManager, restores pendingAction and starts the profile
 * and token trackers. signIn and signOut set status before starting login or logout. A successful
 * login then flows through getUserInformation to an asynchronous Graph request, whose result
 * handleRequest turns into a message chosen by status. The hosting Activity must be a
 * MainActivity, because messages are sent through a cast to it. It must also forward
 * onActivityResult, onSaveInstanceState and its lifecycle calls here.
 */
package com.doodlemobile.vicecity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Runs Facebook login, sharing and the bind/unbind flow; results go to MainActivity.myHandler as
 * HANDLER_FACEBOOK_LINK_CALLBACK for bind and HANDLER_FACEBOOK_UNLINK_CALLBACK for unbind or
 * logout.
 */
public class FacebookHelper {
	/**
	 * Used both as the permission hasPublishPermission looks for and as the one performPublish
	 * requests at login.
	 */
	private static final String PERMISSION = "public_profile";
	Uri targetUrl;
	private Activity activity;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private ProfileTracker profileTracker;
	private AccessTokenTracker accessTokenTracker;
	private boolean canPresentShareDialog;
	private boolean canPresentShareDialogWithPhotos;
	/**
	 * Set to BIND by signIn and to DISBIND by signOut, read by handleRequest, and reset to NONE
	 * after each message is sent.
	 */
	private FacebookMessageStatus status = FacebookMessageStatus.NONE;

	public static enum FacebookMessageStatus {
		BIND, DISBIND, NONE
	}

	/**
	 * Inner non-static class; an instance travels to MainActivity as msg.obj, holding the Graph
	 * user id and the token string.
	 */
	public class FacebookMsg {
		public String id;
		public String token;
	}

	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Bundle key under which onSaveInstanceState stores the pendingAction name; the constructor
	 * reads it back.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";

	/**
	 * Registered on shareDialog in the constructor. Only errors reach the user, as an alert
	 * dialog; cancel and success are just logged.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.d("HelloFacebook", "Canceled");
		}

		@Override
		public void onError(FacebookException error) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
			String title = activity.getString(R.string.error);
			String alertMessage = error.getMessage();
			showResult(title, alertMessage);
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d("HelloFacebook", "Success!");
		}

		private void showResult(String title, String alertMessage) {
			new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(alertMessage).setPositiveButton(R.string.ok, null)
					.show();
		}
	};

	private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			Log.e("facebook loginresult", "success!");
			// The pending action is handled before the profile request starts, so it does not wait
			// for the Graph response.
			handlePendingAction();
			getUserInformation(loginResult);
			Toast.makeText(activity.getBaseContext(), "facebookVerifySuccess", Toast.LENGTH_LONG)
                    .show();
		}

		@Override
		public void onCancel() {
			Log.e("facebook loginresult", "cancel!");
			// A cancelled login shows the alert only when a publish action was waiting, and that
			// action is then dropped.
			if (pendingAction != PendingAction.NONE) {
				showAlert();
				pendingAction = PendingAction.NONE;
			}
		}

		@Override
		public void onError(FacebookException exception) {
			Log.e("facebook loginresult", "error!");
			// An authorization failure while an action is pending gets the permission alert; every
			// other error is shown as a toast of the exception text.
			if (pendingAction != PendingAction.NONE
					&& exception instanceof FacebookAuthorizationException) {
				showAlert();
				pendingAction = PendingAction.NONE;
			} else {
				Toast.makeText(activity.getBaseContext(), exception.toString(), Toast.LENGTH_LONG)
                        .show();
			}
		}

		private void showAlert() {
			new AlertDialog.Builder(activity).setTitle(R.string.cancelled)
					.setMessage(R.string.permission_not_granted)
					.setPositiveButton(R.string.ok, null).show();
		}
	};

	private void handlePendingAction() {
		// Reads and clears pendingAction in one step, so a later login success does not see the
		// same action again.
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;
		switch (previouslyPendingAction) {

		case NONE:
			break;
		}
	}

	/**
	 * Uses whether a link share dialog can be shown as the allowNoToken flag of performPublish.
	 */
	private void onClickPostStatusUpdate() {
		performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
	}

	private void onClickPostPhoto() {
		performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos);
	}

	/**
	 * Set by getUserInformation and read by handleRequest. The locals of the same name in
	 * hasPublishPermission and performPublish shadow it and leave it untouched.
	 */
	AccessToken accessToken;

	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Log.e("facebook check permission", "mission=....");
		if (accessToken != null) {
			for (String permission : accessToken.getPermissions()) {
				Log.d("facebook check permission", "mission=" + permission);
			}
		}
		Log.e("facebook check permission",
				"mission=...." + "end, accesstoken is null=" + (accessToken==null));
		// True only when a current token exists and its granted permissions include PERMISSION;
		// the loop above only logs each granted permission.
		return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
	}

	private void performPublish(PendingAction action, boolean allowNoToken) {
		try {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			// With a token, the action is recorded and either handled now or after a login that
			// asks for the permission; the login result arrives through loginCallback.
			if (accessToken != null) {
				pendingAction = action;
				if (hasPublishPermission()) {
					handlePendingAction();
				} else {
					Log.e("login for permisson", "login");
					LoginManager.getInstance().logInWithPublishPermissions(
							activity, Arrays.asList(PERMISSION));
				}
			} else if (allowNoToken) {
				// Without a token, the action runs only when allowNoToken is true; otherwise
				// pendingAction is left as it was.
				Log.e("facebook performPublish", "allow no token");
				pendingAction = action;
				handlePendingAction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the login token, then asks the Graph "me" endpoint asynchronously; the response is
	 * passed to handleRequest.
	 */
	public void getUserInformation(LoginResult loginResult) {
		try {
			accessToken = loginResult.getAccessToken();
			GraphRequest request = GraphRequest.newMeRequest(
					accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object,
								GraphResponse response) {
							FacebookHelper.this.handleRequest(object, response);
						}
					});
			Bundle parameters = new Bundle();
			// Only the id, name and link fields are requested from the user profile.
			parameters.putString("fields", "id,name,link");
			request.setParameters(parameters);
			request.executeAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disconnectFromFacebook() {
		// With no current token, the unlink message is sent at once and status is reset, without
		// any network call.
		if (AccessToken.getCurrentAccessToken() == null) {
			Message msg = new Message();
			msg.what = MainActivity.HANDLER_FACEBOOK_UNLINK_CALLBACK;
			((MainActivity) this.activity).myHandler.sendMessage(msg);
			status = FacebookMessageStatus.NONE;
			return; // already logged out
		}

		// Revokes the app's permissions with an asynchronous DELETE; the callback only logs, so
		// this path itself sends no message.
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
                .Callback() {
			@Override
			public void onCompleted(GraphResponse graphResponse) {
				Log.d("FB", "disconnectFromFacebook");
			}
		}).executeAsync();
	}

	public void handleRequest(JSONObject object, GraphResponse response) {
		// Does nothing until getUserInformation has stored a token. A null object throws inside
		// the try, and the exception is only printed.
		if (accessToken != null) {
			try {
				// optString returns an empty string for a missing key, so id is never null.
				String id = object.optString("id");
				String name = object.optString("name");
				String link = object.optString("link");
				String token = accessToken.getToken();
				FacebookMsg fb = new FacebookMsg();
				fb.id = id;
				fb.token = token;
				// For example, after signIn sets BIND, a successful login ends here with a link
				// message carrying the id and token, and status returns to NONE. With status NONE
				// no message is sent.
				if (status == FacebookMessageStatus.BIND) {
					Message msg = new Message();
					msg.what = MainActivity.HANDLER_FACEBOOK_LINK_CALLBACK;
					msg.obj = fb;
					((MainActivity) this.activity).myHandler.sendMessage(msg);
					status = FacebookMessageStatus.NONE;
					closeAndClearTokenInformation();
				} else if (status == FacebookMessageStatus.DISBIND) {
					Message msg = new Message();
					msg.what = MainActivity.HANDLER_FACEBOOK_UNLINK_CALLBACK;
					msg.obj = fb;
					((MainActivity) this.activity).myHandler.sendMessage(msg);
					status = FacebookMessageStatus.NONE;
					closeAndClearTokenInformation();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void closeAndClearTokenInformation() {

	}

	public FacebookHelper(final Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		// The SDK is initialised before the callback manager, the login registration and the share
		// dialog are created, since they all go through the SDK.
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		AppEventsLogger.activateApp(activity);
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				loginCallback);
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, shareCallback);
		pendingAction = PendingAction.NONE;

		// Restores pendingAction from the saved state. A name that is not an enum constant makes
		// valueOf throw, and the exception is printed, leaving NONE.
		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			if (name != null) {
				try {
					if (!name.equals("")) {
						pendingAction = PendingAction.valueOf(name);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile,
					Profile currentProfile) {
			}
		};
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
				Log.e("tag", "AccessTokenTracker");
				// Only a change to a null token is handled. It sends an unlink message with no obj
				// and resets status.
				if (currentAccessToken == null) {
					AccessToken.setCurrentAccessToken(null);
					Message msg = new Message();
					msg.what = MainActivity.HANDLER_FACEBOOK_UNLINK_CALLBACK;
					((MainActivity) activity).myHandler.sendMessage(msg);
					status = FacebookMessageStatus.NONE;
				}
			}
		};
		accessTokenTracker.startTracking();
		profileTracker.startTracking();
		// Computed once, at construction time, and used as the allowNoToken flags for status and
		// photo posts.
		canPresentShareDialog = ShareDialog
				.canShow(ShareLinkContent.class);
		canPresentShareDialogWithPhotos = ShareDialog
				.canShow(SharePhotoContent.class);

	}

	/**
	 * Activation here pairs with deactivation in onPause; failures are only printed.
	 */
	public void onResume() {
		try {
			AppEventsLogger.activateApp(this.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		try {
			AppEventsLogger.deactivateApp(this.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops both trackers so they no longer send messages, then drops the Activity reference.
	 */
	public void onDestroy() {
		try {
			profileTracker.stopTracking();
			accessTokenTracker.stopTracking();
			activity = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be forwarded from the Activity, or login and share results never reach their callbacks.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the enum name so the constructor can restore it after the Activity is recreated.
	 */
	public void onSaveInstanceState(Bundle outState) {
		try {
			outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void signIn() {
		try {
			// status is set before login starts, so handleRequest sends a link message once the
			// profile arrives.
			status = FacebookMessageStatus.BIND;
			LoginManager.getInstance().logInWithReadPermissions(activity,
					Arrays.asList("public_profile"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void signOut() {
		try {
			// status is set to DISBIND before logging out.
			status = FacebookMessageStatus.DISBIND;
			LoginManager.getInstance().logOut();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	int testIconId = 0;

}
