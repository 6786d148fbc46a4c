/*
 * Handles Facebook login for the helper classes that extend it. State such as the access token,
 * the callback manager, the init flag and the avatar size is static, so every subclass instance
 * shares it, and the first initialize call from any subclass sets it up once.
 * acquireValidAccessToken either reuses the current token or starts a read-permission login, and
 * each outcome reaches the subclass through handleLoginFinish. Login results only arrive if the
 * host forwards activity results to onActivityResult.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract public class FBBase {

	protected static final String TAG = "pz_facebook";

	/**
	 * Read by FBGetFriends when it builds the picture field of the friends request, so a change
	 * here affects later friend lookups.
	 */
	static int avatarWidth = 50;
	static int avatarHeight = 50;
	static AccessToken mAccessToken;
	static CallbackManager mCallbackManager;
	/**
	 * Static, so a later initialize on any other subclass instance skips setup and only updates
	 * that instance's friends flag.
	 */
	static boolean initialized = false;
	boolean isNeedFriendsPermissions = false;

	/**
	 * Each instance holds its own tracker, but only the instance whose initialize ran first starts
	 * it; it then keeps the shared mAccessToken in step with the SDK's current token.
	 */
	private final AccessTokenTracker mAccessTokenTracker = new AccessTokenTracker() {
		@Override
		protected void
		onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
			mAccessToken = newAccessToken;
		}
	};


	public void setAvatarSize(int width, int height) {
		avatarWidth = width;
		avatarHeight = height;
	}

	/**
	 * 初始化
	 */
	public synchronized void initialize(Context context, boolean isNeedFriendsPermissions) {
		facebookHashKey(context);
		this.isNeedFriendsPermissions = isNeedFriendsPermissions;
		if (!initialized) {
			Log.d(TAG, "Execute init method. isNeedFriends=" + isNeedFriendsPermissions);

			if (!mAccessTokenTracker.isTracking()) {
				mAccessTokenTracker.startTracking();
			}
			// Created once and shared, so every dialog and login callback registered by any
			// subclass is driven by the same manager.
			mCallbackManager = CallbackManager.Factory.create();
			// 获取当前AccessToken
			mAccessToken = AccessToken.getCurrentAccessToken();
			initialized = true;

		} else {
			Log.w(TAG, "Facebook SDK already initialized. isNeedFriends=" + isNeedFriendsPermissions);
		}

	}

	void acquireValidAccessToken(
			Activity activity,
			boolean isNeedFriendsPermissions,
			boolean forceReLogIn) {
		// The error goes through handleLoginFinish like any other outcome, so the caller still
		// gets a callback.
		if (!initialized) {
			Log.d(TAG, "Call initialization first, then perform the operation.");
			handleLoginFinish(41004, "Facebook: missing init SDK", null);
			return;
		}
		// 判断是否已有AccessToken, 防止再次触发登录动作
		mAccessToken = AccessToken.getCurrentAccessToken();
		// Logging out first drops any existing token, so the new login starts clean with the
		// chosen permission set.
		if (mAccessToken == null || forceReLogIn) {
			Log.d(TAG, "mAccessToken is null or force reLogin, execute logInWithReadPermissions method.");
			Log.d(TAG, "mActivity=" + activity);
			final LoginManager manager = LoginManager.getInstance();
			manager.logOut();
			manager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
			// Registered on every login attempt, so the result is routed to mFacebookCallback and
			// then to handleLoginFinish.
			manager.registerCallback(mCallbackManager, mFacebookCallback);
			if (isNeedFriendsPermissions) {
				manager.setDefaultAudience(DefaultAudience.FRIENDS);
				manager.logInWithReadPermissions(activity, Collections.singletonList("user_friends"));
			} else {//cloud gaming authentication
				List<String> permissions = new ArrayList<>();
				permissions.add("public_profile");
				permissions.add("gaming_profile");
				manager.setDefaultAudience(DefaultAudience.ONLY_ME);
				manager.logInWithReadPermissions(activity, permissions);
			}
		} else {
			Log.d(TAG, "Current mAccessToken=" + mAccessToken + ", permissions=" + mAccessToken.getPermissions());
			// If mAccessToken lacks the friends permission, log in again.
			if (isNeedFriendsPermissions && !mAccessToken.getPermissions().contains("user_friends")) {
				// Recurses once: with forceReLogIn true the next call always takes the login
				// branch. For example, a token granting only public_profile while friends are
				// needed causes one forced re-login asking for user_friends.
				acquireValidAccessToken(activity, true, true);
			} else {
				handleLoginFinish(0, "Facebook login successful !", mAccessToken);
			}
		}
	}

	abstract protected void handleLoginFinish(int errorCode, String errorMessage, AccessToken accessToken);

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays a no-op until initialize has created the manager.
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public synchronized void release() {
		if (mAccessTokenTracker != null) {
			mAccessTokenTracker.stopTracking();
		}
		LoginManager.getInstance().logOut();
	}


	/**
	 * For each signing certificate, logs the Base64 SHA-1 digest used as the Facebook key hash; on
	 * failure it only logs a warning.
	 */
	private void facebookHashKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			Log.w(TAG, "Acquire facebook hash key failed !");
		}
	}


	private final FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			mAccessToken = loginResult.getAccessToken();
			Log.d(TAG, "facebook login success.");
			handleLoginFinish(0, "Facebook login successful !", mAccessToken);
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "Facebook login cancel.");
			handleLoginFinish(41002, "Facebook login cancel.", null);

		}

		@Override
		public void onError(FacebookException exception) {
			Log.d(TAG, "Facebook login error. error=" + exception);
			handleLoginFinish(41001, "Facebook login failed. cause=" + exception.getCause(), null);
		}

	};
}
