/*
 * Starts login and account binding for native callers, and controls playing-state reporting
 * through IMUserState. Each login or bind method builds an IMLoginListener that passes every login
 * result to IMLoginNativeListener.OnLoginNotify with the caller's tag. It sets that listener on
 * IMLogin and only then starts the operation, so results the operation raises carry this call's
 * tag. The playing-report methods log and swallow exceptions instead of reporting them to native.
 */
package com.tencent.imsdk.cpp.login;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.api.IMLoginListener;
import com.tencent.imsdk.sns.api.IMUserState;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper extends IMLogin {
	/**
	 * Shared monitor held while each login and bind method copies its tag into the final local
	 * that the listener closes over.
	 */
	private static final Object lock = new Object();

    public static void loginWithPermissions(int callbackTag, List<String> permissionList, boolean needGuid) {
    	final int thisTag;
        synchronized (lock) {
            thisTag = callbackTag;
        }
        // The anonymous listener reads thisTag, so every login result it receives goes back to
        // native under the tag of this call.
        IMLoginListener thisListener = new IMLoginListener() {
            @Override
            public void onLogin(IMLoginResult loginResult) {
        		IMLoginNativeListener.OnLoginNotify(loginResult, thisTag);
            }
        };
        IMLogin.setListener(thisListener);
        IMLogin.loginWithPermissions(permissionList, needGuid);
	}

	public static void quickLogin(int callbackTag) {
		final int thisTag;
		synchronized (lock) {
			thisTag = callbackTag;
			IMLogin.getListener();
		}
		IMLoginListener thisListener = new IMLoginListener() {
			@Override
			public void onLogin(IMLoginResult loginResult) {
				IMLoginNativeListener.OnLoginNotify(loginResult, thisTag);
			}
		};
		IMLogin.setListener(thisListener);
		IMLogin.quickLogin();
	}

	public static void autoLogin(int callbackTag) {
		final int thisTag;
		synchronized (lock) {
			thisTag = callbackTag;
			IMLogin.getListener();
		}
		IMLoginListener thisListener = new IMLoginListener() {
			@Override
			public void onLogin(IMLoginResult loginResult) {
				IMLoginNativeListener.OnLoginNotify(loginResult, thisTag);
			}
		};
		IMLogin.setListener(thisListener);
		IMLogin.autoLogin();
	}

	public static void bind(int callbackTag, String channel) {
		IMLogger.d("callbackTag:" + callbackTag + " channel:" + channel);
		final int thisTag;
		synchronized (lock) {
			thisTag = callbackTag;
			IMLogin.getListener();
		}
		IMLoginListener thisListener = new IMLoginListener() {
			@Override
			public void onLogin(IMLoginResult loginResult) {
				IMLoginNativeListener.OnLoginNotify(loginResult, thisTag);
			}
		};
		IMLogin.setListener(thisListener);
		IMLogin.bind(channel);
	}

	/**
	 * A null or empty extraJson binds with a null JSON object; any other value must parse as a
	 * JSON object.
	 */
	public static void bind(int callbackTag, String channel, String subChannel, String extraJson) {
		IMLogger.d("callbackTag:" + callbackTag + " channel:" + channel +
				" subChannel:" + subChannel + " extraJson:" + extraJson);
		final int thisTag;
		synchronized (lock) {
			thisTag = callbackTag;
			IMLogin.getListener();
		}
		IMLoginListener thisListener = new IMLoginListener() {
			@Override
			public void onLogin(IMLoginResult loginResult) {
				IMLoginNativeListener.OnLoginNotify(loginResult, thisTag);
			}
		};
		IMLogin.setListener(thisListener);

		try {
			if(TextUtils.isEmpty(extraJson)) {
				IMLogin.bind(channel, subChannel, null);
			}else {
				JSONObject jsonObj = new JSONObject(extraJson);
				IMLogin.bind(channel, subChannel, jsonObj);
			}
		}catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure no bind is started; the error goes as an IMErrorDef.SYSTEM
			// IMException to the callback from IMLogin.newCallback, carrying the parser's message.
			IMLogin.newCallback().onError(new IMException(IMErrorDef.SYSTEM, e.getMessage()));
		}
	}

	//设置状态上报的channel
	public static void setPlayingReportChannel(String channel) {
		IMLogger.d("cpphelper setPlayingReportChanne channell:" + channel);

		try{
			IMUserState.setChannel(channel);
		}catch (Exception e){
			IMLogger.e("set state report channel error : " + e.getMessage());
		}
	}

	public static void activatePlayingReport(final String extraJson) {
		IMLogger.d("cpphelper activatePlayingReport extraJson:" + extraJson);
		try {
			// A null currentContext, or one that is not an Activity, throws here; the catch below
			// only logs it, so reporting is then not activated.
			Activity currentActivity = (Activity)currentContext;
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs later on the UI thread, so exceptions thrown here are outside the
					// surrounding try and are not caught by it.
					IMUserState.activatePlayingReport(extraJson);
				}
			});
		} catch (Exception ex) {
			IMLogger.e(ex.getMessage());
		}
	}

	public static void deactivatePlayingReport() {
		IMLogger.d("cpphelper deactivatePlayingReport");
		try{
			// Unlike activatePlayingReport, this runs directly on the caller's thread.
			IMUserState.deactivatePlayingReport();
		}catch (Exception ex){
			IMLogger.e(ex.getMessage());
		}

	}
}
