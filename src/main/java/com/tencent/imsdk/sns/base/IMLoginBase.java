/*
 * Abstract base for login modules. Subclasses run the login flows and keep loginResult, while the
 * base builds the IMSDK server endpoints from IMConfig, writes event reports to the debug log, and
 * sends the logout request for a guid login through its IMHttpClient.
 */
package com.tencent.imsdk.sns.base;

import android.content.Context;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.net.IMHttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * A login channel module, created by IMModules and set up by initialize.
 */
public abstract class IMLoginBase {
    /**
     * Instance fields built at construction, so IMConfig's serverUrl is read while IMModules
     * instantiates the module by reflection.
     */
    protected final String GUID_LOGIN_URL = IMConfig.getServerUrl() + "/auth/guid_login";
    protected final String GUID_STRICT_LOGIN_URL = IMConfig.getServerUrl() + "/auth/guid_strict_login";
    protected final String GUID_BIND_URL = IMConfig.getServerUrl() + "/auth/bind";
    protected final String GUID_LOGOUT_URL = IMConfig.getServerUrl() + "/auth/logout";
    protected Context currentContext;
    /**
     * Subclass state for the current login; IMLogin and IMUserState reach a login only through the
     * abstract accessors.
     */
    protected IMLoginResult loginResult;
    protected IMHttpClient httpClient = new IMHttpClient();

    public boolean initialize(Context context) {
        currentContext = context;
        return true;
    }

    protected abstract String getStatVersion();

    public abstract String getChannel();

    public abstract int getChannelId();

    public abstract void quickLogin(IMCallback<IMLoginResult> callback);

    public abstract void loginWithPermission(List<String> permissionList, IMCallback<IMLoginResult> callback, boolean needGuid);

    public abstract void strictLogin(List<String> permissionList, IMCallback<IMLoginResult> callback, boolean needGuid);

    public abstract void logout();

    /**
     * IMLogin.autoLogin takes true to mean getLoginResult holds a usable login, which it then
     * marks as success.
     */
    public abstract boolean isLogin();

    /**
     * IMUserState treats null, or a result without guidToken, as not logged in; IMLogin.bind
     * treats null as needing login first.
     */
    public abstract IMLoginResult getLoginResult();

    public abstract void setLoginResult(IMLoginResult result);

    public abstract void bindChannel(IMLoginResult sourceLoginResult, IMCallback<IMLoginResult> callback);

    protected void reportEvent(String function, String step, String result, Properties properties) {
        reportEvent(function, step, result, properties, false);
    }

    /**
     * Only logs at debug level; realTime changes nothing but a suffix in the message.
     */
    protected void reportEvent(String function, String step, String result, Properties properties, boolean realTime) {
        IMLogger.d("event " + getChannel() + " " + getStatVersion() + " " + function + " : " + step + " : " + result
                + " " + properties + (realTime ? " (real time)" : ""));
    }

    /**
     * Tells the server that the login's guid token is ended; the answer is only logged.
     */
    protected void sendIMSDKLogoutRequest(IMLoginResult result) {
        // Uses the same three parameters as IMUserState's report: openId, guid token and the
        // channel id as text.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("iOpenid", result.openId);
        params.put("sInnerToken", result.guidToken);
        params.put("iChannel", String.valueOf(result.channelId));
        // The outcome reaches only the log, so callers get no failure signal.
        httpClient.get(GUID_LOGOUT_URL, params, new IMCallback<String>() {
            @Override
            public void onSuccess(String answer) {
                IMLogger.d("logout answer : " + answer);
            }

            @Override
            public void onCancel() {
                IMLogger.d("logout canceled");
            }

            @Override
            public void onError(IMException exception) {
                IMLogger.e("logout error : " + exception.getMessage());
            }
        });
    }
}
