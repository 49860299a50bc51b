/*
 * Signs the user in through the Facebook SDK and turns the result into the SDK's shared login
 * result, optionally trading the Facebook token for a guid from a login server. Login and bind
 * flows start a proxy activity: onPreProxy registers a LoginManager callback on the static
 * callbackManager, onPostProxy starts the Facebook login, and onActivityResult forwards the
 * activity result so that callback fires. The static callbackManager, the loginResult field, a
 * SQLite cache keyed by the class name, and strictLoginFlag are shared across calls. quickLogin,
 * isLogin and getLoginResult only read the current token and the cache. Binding runs bindChannel,
 * then loginFacebookForBind when needed, then sendBindRequest.
 */
package com.tencent.imsdk.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMModules;
import com.tencent.imsdk.IMProxyRunner;
import com.tencent.imsdk.IMProxyTask;
import com.tencent.imsdk.IMRetCode;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMLoginSqlLiteHelper;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends IMLoginBase {
    /**
     * Cache key for this channel's saved login result; loginWithPermission and logout clear it,
     * setLoginResult writes it, and quickLogin and getLoginResult read it.
     */
    private final String SQLITE_CHANNEL_KEY = FacebookLogin.class.getName();
    private final String CHANNEL = "Facebook";
    /**
     * Returned by getChannelId, sent as iChannel or iBindChannel, and compared with the channel id
     * a bind response returns.
     */
    private final int CHANNEL_ID = 1;
    private final String VERSION = "1.12.0";
    /**
     * Shared by every proxy task in this class; it is null until initialize runs, so no login or
     * bind may start before that. LoginManager callbacks are registered against it, and each proxy
     * activity's onActivityResult hands its result to it.
     */
    public static CallbackManager callbackManager;
    /**
     * Set by strictLogin and read once by getGuidData to choose the strict or normal guid URL;
     * getGuidData clears it as it reads it.
     */
    private boolean strictLoginFlag = false;

    @Override
    public boolean initialize(Context context) {
        IMLogger.d("facebook login initialize ... ");

        // The Facebook SDK is set up before the CallbackManager is created, and only then does the
        // base class initialize.
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();

        return super.initialize(context);
    }

    /**
     * The holder class loads on the first call, so the module lookup in IMModules runs once, at
     * that point; the module must already be registered under this class name by then.
     */
    public static FacebookLogin getInstance() {
        return FacebookLoginHolder.instance;
    }

    private static final class FacebookLoginHolder {
        /**
         * The registry returns a generic module, which is cast to this type; the same object then
         * serves every later getInstance call.
         */
        static final FacebookLogin instance = (FacebookLogin) IMModules.getInstance().getModule(FacebookLogin.class.getName());
    }

    @Override
    protected String getStatVersion() {
        return this.VERSION;
    }

    @Override
    public String getChannel() {
        return this.CHANNEL;
    }

    @Override
    public int getChannelId() {
        return this.CHANNEL_ID;
    }

    @Override
    public void quickLogin(final IMCallback<IMLoginResult> callback) {
        if (AccessToken.getCurrentAccessToken() == null) {
            IMLogger.d("facebook not login yet");

            reportEvent("quickLogin", "facebook not login", "error", new Properties());

            IMException exception = new IMException(IMErrorDef.QUICKLOGINDATA,
                    "facebook not login yet");
            callback.onError(IMRetCode.rebuild(exception,
                    1001, -1, null, null));
            return;
        }

        if (AccessToken.getCurrentAccessToken().isExpired()) {
            IMLogger.d("facebook login expired");

            reportEvent("quickLogin", "facebook login expired", "error", new Properties());

            IMException exception = new IMException(IMErrorDef.QUICKLOGINDATA,
                    "facebook login expired");
            callback.onError(IMRetCode.rebuild(exception, 1002, -1, null, null));
            return;
        }

        // The cached result is the one that setLoginResult saved, so quickLogin works only after a
        // full login has finished at least once.
        IMLoginResult result = IMLoginSqlLiteHelper.GetSavedLoginData(currentContext, SQLITE_CHANNEL_KEY);
        if (result == null) {
            reportEvent("quickLogin", "no local cached data", "error", new Properties());

            IMException exception = new IMException(IMErrorDef.QUICKLOGINDATA,
                    "saved login data is null");
            callback.onError(IMRetCode.rebuild(exception,
                1001, -1, null, null));
        } else if (result.channelTokenExpire <= System.currentTimeMillis() / 1000){
            reportEvent("quickLogin", "local data expired", "error", IMInnerStat.convertProperties(result));

            IMException exception = new IMException(IMErrorDef.QUICKLOGINDATA,
                    "saved login data expired");
            callback.onError(IMRetCode.rebuild(exception, 1002, -1, null, null));
        } else if (result.guid != null && result.guid.length() > 0 && result.guidTokenExpire < System.currentTimeMillis() / 1000) {
            IMException exception = new IMException(IMErrorDef.QUICKLOGINDATA,
                    "login guid data expired");

            // This branch reports "success" as the event status even though the callback receives
            // an error.
            reportEvent("quickLogin", "cached data error", "success", IMInnerStat.convertProperties(exception));

            callback.onError(IMRetCode.rebuild(exception, 1002, -1, null, null));
        } else {
            reportEvent("quickLogin", "success", "success", IMInnerStat.convertProperties(result));

            callback.onSuccess(IMRetCode.rebuildForSuccess(result));
        }
    }

    @Override
    public void loginWithPermission(final List<String> permissionList,
                                    final IMCallback<IMLoginResult> callback,
                                    final boolean needGuid) {
        reportEvent("loginWithPermission", "start", "function start ", IMInnerStat.convertProperties(permissionList.toString()));

        this.loginResult = null;
        // Resetting here means every plain login uses the normal guid URL; strictLogin sets the
        // flag again after this method returns.
        strictLoginFlag = false;
        IMLoginSqlLiteHelper.CleanSavedLoginData(currentContext, SQLITE_CHANNEL_KEY);

        reportEvent("loginWithPermission", "clean login data", "success", IMInnerStat.convertProperties(SQLITE_CHANNEL_KEY));

        IMLogger.d("in final login with permission and need guid : " +
                permissionList + "|" + needGuid);
        IMProxyTask task = new IMProxyTask(currentContext) {
            // Records whether the proxy activity got a result; onDestroy reads it to report a
            // cancel when the activity closes without one.
            boolean bActivityCallbackFlag = false;
            public void onPreProxy() {
                IMLogger.d("set login callback");

                reportEvent("loginWithPermission", "set facebook callback", "success", IMInnerStat.convertProperties(needGuid));

                // The callback must be registered before onPostProxy starts the login, or the
                // forwarded activity result would have no listener.
                setLoginCallback(callback, needGuid);
            }

            public void onPostProxy(Activity activity) {
                // A single publish or manage permission makes the whole list go through the
                // publish-permission login; otherwise the list is requested as read permissions.
                if (hasPublishPermission(permissionList)) {
                    IMLogger.d("login with PUBLISH permission : " + permissionList);

                    reportEvent("loginWithPermission", "facebook logInWithPublishPermissions", "success", IMInnerStat.convertProperties(permissionList.toString()));

                    LoginManager.getInstance().logInWithPublishPermissions(activity, permissionList);
                } else {
                    IMLogger.d("login with READ permission : " + permissionList.toString());

                    reportEvent("loginWithPermission", "facebook logInWithReadPermissions", "success", IMInnerStat.convertProperties(permissionList.toString()));

                    LoginManager.getInstance().logInWithReadPermissions(activity, permissionList);
                }
            }

            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                Properties properties = new Properties();
                properties.setProperty("requestCode", String.valueOf(requestCode));
                properties.setProperty("resultCode", String.valueOf(resultCode));
                reportEvent("loginWithPermission", "proxy activity onActivityResult", "success", properties);

                // Forwarding here is what fires the FacebookCallback registered in
                // setLoginCallback; without it the login never completes.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                bActivityCallbackFlag = true;
            }

            public void onDestroy() {
                super.onDestroy();

                // Called after the base onDestroy so an activity closed before any result still
                // ends the caller's flow with a CANCELED error.
                activityDestroyWithoutCallback(bActivityCallbackFlag, "loginWithPermission", callback);
            }
        };

        IMProxyRunner.getInstance().startProxyTask(task);
    }

    @Override
    public void strictLogin(final List<String> permissionList,
                            final IMCallback<IMLoginResult> callback,
                            final boolean needGuid) {
        reportEvent("strictLogin", "start", "function start ", IMInnerStat.convertProperties(permissionList.toString()));

        IMLogger.d("in final strict login with permission and need guid : " +
                permissionList + "|" + needGuid);
        loginWithPermission(permissionList, callback, needGuid);
        // The flag is set after loginWithPermission returns because that method resets it to false
        // at the start; getGuidData reads it once the Facebook callback arrives.
        strictLoginFlag = true;
    }

    /**
     * Returns false when there is no current token, and true for an empty list. Empty strings in
     * the list are skipped, so a list of only empty strings also passes.
     */
    private boolean hasPermissions(List<String> permissionList) {
        if (AccessToken.getCurrentAccessToken() == null) {
            IMLogger.d("check permission : not login yet");
            return false;
        }
        for (String permission : permissionList) {
            if (permission.length() > 0 &&
                    !AccessToken.getCurrentAccessToken().getPermissions().contains(permission)) {
                IMLogger.d("do not have permission : " + permission);
                return false;
            }
        }
        return true;
    }

    /**
     * Plain substring match: "publish_actions" or "manage_pages" returns true, "email" returns
     * false; a null or empty list returns false.
     */
    private boolean hasPublishPermission(List<String> permissionList) {
        if (permissionList != null) {
            for (String permission : permissionList) {
                if (permission.contains("publish") || permission.contains("manage")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the FacebookCallback for loginWithPermission; each of its outcomes ends by calling
     * exactly one method of the given callback, sometimes after a later guid request.
     */
    private void setLoginCallback(final IMCallback<IMLoginResult> callback, final boolean needGuid) {
        reportEvent("FacebookCallback", "start", "function start ", new Properties());

        IMLogger.d("in set login callback");
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {

                        Properties properties = new Properties();
                        properties.setProperty("getUserId", result.getAccessToken().getUserId());
                        properties.setProperty("getToken", result.getAccessToken().getToken());
                        properties.setProperty("getRecentlyGrantedPermissions", result.getRecentlyGrantedPermissions().toString());
                        properties.setProperty("getRecentlyDeniedPermissions", result.getRecentlyDeniedPermissions().toString());

                        // The trailing true flag separates these events from reportEvent calls
                        // that omit it; the token and user id are part of the reported properties.
                        reportEvent("FacebookCallback", "facebook login onSuccess", "success", properties, true);

                        if (needGuid) {
                            // With needGuid the callback is left to getGuidData, which calls it
                            // once the server replies.
                            getGuidData(callback);
                        } else {
                            loginResult = new IMLoginResult();
                            // retCode 1 is the value the rest of this class treats as success.
                            loginResult.retCode = 1;
                            loginResult.retMsg = "SUCCESS";
                            // Fills channel fields from the token the SDK now holds;
                            // setLoginResult fills them again before saving to SQLite.
                            setChannelLoginData();
                            setLoginResult(loginResult);

                            reportEvent("FacebookCallback", "login without guid success", "success", IMInnerStat.convertProperties(loginResult), true);

                            callback.onSuccess(IMRetCode.rebuildForSuccess(loginResult));
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancel counts as a real cancel only when no usable token remains. If a
                        // valid token already exists, for example from an earlier login, the flow
                        // continues as a success.
                        if (AccessToken.getCurrentAccessToken() == null ||
                                AccessToken.getCurrentAccessToken().isExpired()) {

                            reportEvent("FacebookCallback", "user canceled", "cancel", new Properties());

                            callback.onCancel();
                            // Logging out after a cancel leaves no partial Facebook session
                            // behind.
                            LoginManager.getInstance().logOut();
                        } else {
                            loginResult = getLoginResult();
                            if (needGuid) {
                                getGuidData(callback);
                            } else {
                                loginResult = new IMLoginResult();
                                loginResult.retCode = 1;
                                loginResult.retMsg = "SUCCESS";
                                setChannelLoginData();
                                setLoginResult(loginResult);

                                reportEvent("FacebookCallback", "already login success", "success", IMInnerStat.convertProperties(loginResult), true);

                                callback.onSuccess(IMRetCode.rebuildForSuccess(loginResult));
                            }
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // A failed login also signs out of Facebook before the error goes to the
                        // caller.
                        LoginManager.getInstance().logOut();

                        reportEvent("FacebookCallback", "faceook login error", "error", IMInnerStat.convertProperties(exception));

                        IMException e = new IMException(IMErrorDef.SYSTEM, exception.getMessage());
                        callback.onError(IMRetCode.rebuild(e,
                                9999, -1, exception.getMessage(), null));
                    }
                });
    }

    /**
     * Writes into the loginResult field, so it must be set first. Channel name and id are always
     * written; user id, token, expiry and permissions only when a current token exists. The expiry
     * goes from milliseconds to seconds, e.g. 1500000000999 becomes 1500000000. Permissions are
     * copied into a fresh list.
     */
    private void setChannelLoginData() {
        loginResult.channel = getChannel();
        loginResult.channelId = getChannelId();
        if (AccessToken.getCurrentAccessToken() != null) {
            loginResult.channelUserId = AccessToken.getCurrentAccessToken().getUserId();
            loginResult.channelToken = AccessToken.getCurrentAccessToken().getToken();
            loginResult.channelTokenExpire = AccessToken.getCurrentAccessToken().
                    getExpires().getTime() / 1000;

            loginResult.channelPermissions = new ArrayList();
            loginResult.channelPermissions.addAll(AccessToken.getCurrentAccessToken().
                    getPermissions());
        }
    }

    /**
     * Sends the current Facebook token to the guid server. The current token must be non-null here
     * because getToken is called on it. Every outcome of the request is posted to the UI thread of
     * currentContext, which must be an Activity or the cast throws ClassCastException.
     */
    private void getGuidData(final IMCallback<IMLoginResult> callback) {
        HashMap<String, String> guidUrlParams = new HashMap<>();

        guidUrlParams.put("iGameId", String.valueOf(IMConfig.getGameId()));
        guidUrlParams.put("iChannel", String.valueOf(getChannelId()));
        guidUrlParams.put("Access_Token", AccessToken.getCurrentAccessToken().getToken());

        String guidUrl;
        // The flag is copied before being cleared so the failure report can still show whether
        // this was a strict login.
        final boolean tempStrictLoginFlag = strictLoginFlag;
        if (strictLoginFlag) {
            guidUrl = GUID_STRICT_LOGIN_URL;
            // Clearing the flag makes a strict login affect only this one guid request.
            strictLoginFlag = false;
        } else {
            guidUrl = GUID_LOGIN_URL;
        }

        reportEvent("getGuidData", "send http request", "function start ", IMInnerStat.convertProperties(guidUrl, guidUrlParams), true);

        IMCallback httpCallback = new IMCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                reportEvent("getGuidData", "get http response", "success", IMInnerStat.convertProperties(result), true);
                ((Activity)currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty body is reported as a server error with code 5 and never
                        // parsed.
                        if (result == null || result.length() == 0) {
                            callback.onError(IMRetCode.rebuild(new IMException(IMErrorDef.SERVER,
                                    "empty server response"), 5, -1, null, null));
                            return;
                        }
                        IMLogger.d("in get guid callback : " + result);
                        try {
                            JSONObject jsResult = new JSONObject(result);

                            // The response JSON becomes an IMLoginResult; any retCode other than 1
                            // is passed on with the server's own code and message.
                            IMLoginResult imLoginResult = new IMLoginResult(jsResult);
                            if (imLoginResult.retCode != 1) {
                                IMException exception = new IMException(IMErrorDef.SERVER,
                                        imLoginResult.retMsg);

                                reportEvent("getGuidData", "login failed", "error", IMInnerStat.convertProperties(tempStrictLoginFlag));

                                callback.onError(IMRetCode.rebuild(exception,
                                        5, imLoginResult.retCode,
                                        imLoginResult.retMsg, null));
                                return;
                            }

                            // The wrapped success result is completed with Facebook channel fields
                            // and saved before the caller sees it, so quickLogin and
                            // getLoginResult return it afterwards.
                            loginResult = IMRetCode.rebuildForSuccess(imLoginResult);
                            setChannelLoginData();
                            setLoginResult(loginResult);

                            IMLogger.d("call on success ");

                            reportEvent("getGuidData", "login success", "success", IMInnerStat.convertProperties(loginResult), true);
                            callback.onSuccess(loginResult);

                        } catch (JSONException e) {

                            reportEvent("getGuidData", "login error", "error", IMInnerStat.convertProperties(e));

                            IMException exception = new IMException(IMErrorDef.SERVER,
                                    "parse server return data error");
                            callback.onError(IMRetCode.rebuild(exception,
                                    5, -1, e.getMessage(), null));
                        } catch (Exception e) {

                            reportEvent("getGuidData", "login error", "error", IMInnerStat.convertProperties(e));

                            IMException exception = new IMException(IMErrorDef.NETWORK, e.getMessage());
                            callback.onError(IMRetCode.rebuild(exception,
                                    3, -1, e.getMessage(), null));
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                ((Activity)currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        reportEvent("getGuidData", "get http canceled", "error", new Properties());

                        callback.onCancel();
                    }
                });
            }

            @Override
            public void onError(final IMException exception) {
                ((Activity)currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        reportEvent("getGuidData", "get http error", "error", IMInnerStat.convertProperties(exception));

                        callback.onError(exception);
                    }
                });
            }
        };

        // The request starts here and the method returns right away; the caller's callback fires
        // only later, from the runnables above.
        httpClient.get(guidUrl, guidUrlParams, httpCallback);
    }

    @Override
    public void logout() {
        reportEvent("logout", "facebook logout", "success", new Properties());

        LoginManager.getInstance().logOut();

        try {
            if (loginResult == null) {
                // Falls back to the cached result when nothing is held in memory.
                loginResult = getLoginResult();
            }

            if (loginResult != null) {

                reportEvent("logout", "send logout http request", "function start ", new Properties());

                sendIMSDKLogoutRequest(loginResult);
            }
        } catch (Exception e) {

            reportEvent("logout", "get exception", "error", IMInnerStat.convertProperties(e));

            IMLogger.d("log out from server error : " + e.getMessage());
        }
        loginResult = null;
        // The cache is cleared after the field so quickLogin and getLoginResult cannot bring back
        // the old session.
        IMLoginSqlLiteHelper.CleanSavedLoginData(currentContext, SQLITE_CHANNEL_KEY);

        reportEvent("logout", "clean cached data", "error", IMInnerStat.convertProperties(SQLITE_CHANNEL_KEY));
    }

    @Override
    public boolean isLogin() {
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired() &&
                getLoginResult() != null &&
                getLoginResult().guid != null && getLoginResult().guid.length() > 0 &&
                getLoginResult().guidTokenExpire > System.currentTimeMillis() / 1000;
    }

    @Override
    public IMLoginResult getLoginResult() {
        if (loginResult == null) {
            if (AccessToken.getCurrentAccessToken() == null ||
                    AccessToken.getCurrentAccessToken().isExpired()) {
                IMLogger.e("not login yet ");
                return null;
            }

            loginResult = IMLoginSqlLiteHelper.GetSavedLoginData(currentContext, SQLITE_CHANNEL_KEY);
        }
        return loginResult;
    }

    @Override
    public void setLoginResult(IMLoginResult result) {
        this.loginResult = result;
        setChannelLoginData();

        reportEvent("setLoginResult", "save data", "success", IMInnerStat.convertProperties(loginResult), true);

        IMLoginSqlLiteHelper.SaveLoginData(currentContext, loginResult, SQLITE_CHANNEL_KEY);
    }

    /**
     * Asks the server to link this Facebook account to a login from another channel. isLogined
     * says whether Facebook was already logged in before the bind began: when false, every failure
     * path after the request calls logout to undo the Facebook login made just for the bind.
     */
    protected void sendBindRequest(final boolean isLogined,
                                   final IMLoginResult sourceLoginResult,
                                   final AccessToken facebookAccessToken,
                                   final IMCallback<IMLoginResult> callback) {
        // The source login must have succeeded (retCode 1); otherwise this fails with NOLOGIN and
        // code 10.
        if (sourceLoginResult == null || sourceLoginResult.retCode != 1) {
            reportEvent("sendBindRequest", "need login", "error", IMInnerStat.convertProperties(sourceLoginResult), true);

            callback.onError(IMRetCode.rebuild(new IMException(IMErrorDef.NOLOGIN, "need login to one channel first"),
                    10, -1, null, null));
            return;
        }
        // A missing or expired token is reported as a cancel rather than an error.
        if (facebookAccessToken == null || facebookAccessToken.isExpired()) {

            reportEvent("sendBindRequest", "facebook login expired", "error", new Properties());

            IMLogger.d("facebook access token invalid");
            callback.onCancel();
            return;
        }
        ((Activity)currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> bindUrlParams = new HashMap<>();

                // The source login's guid token, openId and channel id identify the account to
                // bind to; the Facebook token is sent as BindAccess_token.
                bindUrlParams.put("sInnerToken", sourceLoginResult.guidToken);
                bindUrlParams.put("iOpenid", sourceLoginResult.openId);
                bindUrlParams.put("iChannel", String.valueOf(sourceLoginResult.channelId));
                bindUrlParams.put("iBindChannel", String.valueOf(getChannelId()));
                bindUrlParams.put("BindAccess_token", facebookAccessToken.getToken());

                reportEvent("sendBindRequest", "send http request", "function start ", IMInnerStat.convertProperties(GUID_BIND_URL, bindUrlParams), true);

                IMCallback bindCallback = new IMCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        reportEvent("sendBindRequest", "get http response", "success", IMInnerStat.convertProperties(result), true);

                        try {
                            // The response string goes to the IMLoginResult String constructor,
                            // which can throw JSONException; that case is handled in the catch
                            // below.
                            IMLoginResult bindResult = new IMLoginResult(result);
                            if (bindResult.retCode != 1) {
                                IMException exception = new IMException(IMErrorDef.SERVER,
                                        bindResult.retCode + ":" + bindResult.retMsg);

                                reportEvent("sendBindRequest", "bind error", "error", IMInnerStat.convertProperties(bindResult));

                                callback.onError(IMRetCode.rebuild(exception, 5, bindResult.retCode, bindResult.retMsg, null));
                                if (!isLogined) {
                                    logout();
                                }
                                return;
                            }

                            IMLogger.d("bind result : " + bindResult.toJSONString());

                            // The server names the channel the merged account now belongs to. If
                            // it is Facebook, the result gets Facebook fields and is saved as this
                            // module's login. If it is the source channel, the source's channel
                            // fields are copied over and nothing is saved here. Any other id is
                            // only logged and reported, and the result goes back unchanged.
                            if (bindResult.channelId == CHANNEL_ID) {
                                bindResult.channelId = getChannelId();
                                bindResult.channel = getChannel();
                                // These fields come from the SDK's current token, not from the
                                // facebookAccessToken parameter.
                                bindResult.channelUserId = AccessToken.getCurrentAccessToken().getUserId();
                                bindResult.channelToken = AccessToken.getCurrentAccessToken().getToken();
                                bindResult.channelTokenExpire = AccessToken.getCurrentAccessToken().
                                        getExpires().getTime() / 1000;

                                bindResult.channelPermissions = new ArrayList();
                                bindResult.channelPermissions.addAll(AccessToken.getCurrentAccessToken().
                                        getPermissions());
                                setLoginResult(bindResult);
                            } else if (bindResult.channelId == sourceLoginResult.channelId) {
                                bindResult.channel = sourceLoginResult.channel;
                                bindResult.channelUserId = sourceLoginResult.channelUserId;
                                bindResult.channelToken = sourceLoginResult.channelToken;
                                bindResult.channelTokenExpire = sourceLoginResult.channelTokenExpire;
                                bindResult.channelPermissions = sourceLoginResult.channelPermissions;
                            } else {
                                IMLogger.e("return channel id is " + bindResult.channelId +
                                        " but source channel id is " + sourceLoginResult.channelId +
                                        ", target channel id is " + getChannelId());

                                reportEvent("sendBindRequest", "bind unknown return channel error", "error", IMInnerStat.convertProperties(bindResult), true);

                            }

                            reportEvent("sendBindRequest", "bind return", "success", IMInnerStat.convertProperties(bindResult), true);

                            callback.onSuccess(IMRetCode.rebuildForSuccess(bindResult));
                        } catch (JSONException e) {
                            IMException exception = new IMException(IMErrorDef.SYSTEM, "parse bind result error");
                            // A parse failure fails the bind with SYSTEM and code 3, and undoes a
                            // Facebook login made only for the bind.
                            callback.onError(IMRetCode.rebuild(exception, 3, -1, e.getMessage(), null));
                            if (!isLogined) {
                                logout();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                        reportEvent("sendBindRequest", "get http canceled", "cancel", new Properties());

                        callback.onCancel();
                        if (!isLogined) {
                            logout();
                        }
                    }

                    @Override
                    public void onError(IMException exception) {

                        reportEvent("sendBindRequest", "get http error", "success", IMInnerStat.convertProperties(exception));

                        callback.onError(exception);
                        if (!isLogined) {
                            logout();
                        }
                    }
                };

                httpClient.get(GUID_BIND_URL, bindUrlParams, bindCallback);
            }
        });
    }

    /**
     * A smaller version of the login proxy used only for binding. It requests an empty
     * read-permission list and hands the raw Facebook LoginResult to the callback, with no guid
     * request and no caching. It uses the same shared callbackManager, so a new registration
     * replaces the callback from setLoginCallback.
     */
    private void loginFacebookForBind(final IMCallback<LoginResult> callback) {
        IMLogger.d("in facebook bind, login to facebook ");

        IMProxyTask task = new IMProxyTask(currentContext) {
            boolean bActivityCallbackFlag = false;
            public void onPreProxy() {
                IMLogger.d("set facebook login callback");
                LoginManager.getInstance().
                        registerCallback(callbackManager,
                                new FacebookCallback<LoginResult>() {
                                    @Override
                                    public void onSuccess(LoginResult loginResult) {

                                        Properties properties = new Properties();
                                        properties.setProperty("getUserId", loginResult.getAccessToken().getUserId());
                                        properties.setProperty("getToken", loginResult.getAccessToken().getToken());
                                        properties.setProperty("getRecentlyGrantedPermissions", loginResult.getRecentlyGrantedPermissions().toString());
                                        properties.setProperty("getRecentlyDeniedPermissions", loginResult.getRecentlyDeniedPermissions().toString());

                                        reportEvent("loginFacebookForBind", "facebook login onSuccess", "success", properties, true);

                                        callback.onSuccess(loginResult);
                                    }

                                    @Override
                                    public void onCancel() {

                                        reportEvent("loginFacebookForBind", "facebook login onCancel", "cancel", new Properties());

                                        callback.onCancel();
                                    }

                                    @Override
                                    public void onError(FacebookException error) {

                                        reportEvent("loginFacebookForBind", "faceook login error", "error", IMInnerStat.convertProperties(error));

                                        callback.onError(new IMException(
                                                IMErrorDef.SYSTEM, error.getMessage()));
                                    }
                                });
            }

            public void onPostProxy(Activity activity) {

                reportEvent("loginFacebookForBind", "logInWithReadPermissions", "success", IMInnerStat.convertProperties(activity.toString()));

                // An empty permission list asks the Facebook SDK for its default read permissions.
                LoginManager.getInstance().logInWithReadPermissions(activity,
                        new ArrayList());
            }

            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                Properties properties = new Properties();
                properties.setProperty("requestCode", String.valueOf(requestCode));
                properties.setProperty("resultCode", String.valueOf(resultCode));
                reportEvent("loginFacebookForBind", "proxy activity onActivityResult", "success", properties);

                // Forwarding the result fires the FacebookCallback registered in onPreProxy above.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                bActivityCallbackFlag = true;
            }

            public void onDestroy() {
                super.onDestroy();

                activityDestroyWithoutCallback(bActivityCallbackFlag, "loginFacebookForBind", callback);
            }
        };

        IMProxyRunner.getInstance().startProxyTask(task);
    }

    @Override
    public void bindChannel(final IMLoginResult sourceLoginResult,
                            final IMCallback<IMLoginResult> callback) {
        if (sourceLoginResult.guidToken == null || sourceLoginResult.guidToken.length() <= 0) {

            reportEvent("bindChannel", "need login before bind", "error", new Properties());

            IMException exception = new IMException(IMErrorDef.NEEDGUID, "bind function need first login with guid");
            callback.onError(IMRetCode.rebuild(exception,
                    10, -1, null, null));
            return;
        }

        // Captured once, before any login starts, so sendBindRequest can tell whether a failed
        // bind should log out of Facebook.
        final boolean isLogined = isLogin();

        if (!isLogin()) {

            reportEvent("bindChannel", "need login", "success", new Properties());

            loginFacebookForBind(new IMCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    reportEvent("bindChannel", "facebook login status ok", "success", IMInnerStat.convertProperties(getLoginResult()), true);

                    sendBindRequest(isLogined, sourceLoginResult,
                            loginResult.getAccessToken(), callback);
                }

                @Override
                public void onCancel() {
                    // As in setLoginCallback, a cancel with a still-valid token goes on to the
                    // bind instead of cancelling.
                    if (AccessToken.getCurrentAccessToken() != null &&
                            !AccessToken.getCurrentAccessToken().isExpired()) {

                        reportEvent("bindChannel", "facebook login status ok", "success", new Properties());

                        sendBindRequest(isLogined, sourceLoginResult,
                                AccessToken.getCurrentAccessToken(), callback);
                        return;
                    }

                    reportEvent("bindChannel", "facebook login canceled", "cancel", new Properties());

                    callback.onCancel();
                }

                @Override
                public void onError(IMException exception) {

                    reportEvent("bindChannel", "facebook login error", "error", IMInnerStat.convertProperties(exception));

                    callback.onError(exception);
                }
            });
            return;
        }

        // isLogin already needs getLoginResult to be non-null, so this mostly covers a cached
        // result that disappears between the two calls.
        if (getLoginResult() == null) {
            IMException exception = new IMException(IMErrorDef.NOLOGIN);
            callback.onError(IMRetCode.rebuild(exception, 10, -1,
                null, null));
            return;
        }

        reportEvent("bindChannel", "login status ok", "success", IMInnerStat.convertProperties(getLoginResult()), true);

        sendBindRequest(isLogined, sourceLoginResult, AccessToken.getCurrentAccessToken(), callback);
    }

    /**
     * Reports a CANCELED error to the callback when the proxy activity is destroyed before
     * onActivityResult ran. The callback is typed raw so both the login and the bind proxy tasks
     * can use it; a null callback is skipped.
     */
    private void activityDestroyWithoutCallback(boolean bActivityCallbackFlag, String function, IMCallback callback) {

        if (!bActivityCallbackFlag && callback != null) {

            IMException exception = new IMException(IMErrorDef.CANCELED, 2, -1);
            callback.onError(exception);

            reportEvent(function, "activity destory without callback", "cancel", IMInnerStat.convertProperties(exception));
        }
    }
}
