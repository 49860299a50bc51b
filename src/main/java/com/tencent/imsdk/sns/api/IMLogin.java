package com.tencent.imsdk.sns.api;

import android.content.Context;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMModules;
import com.tencent.imsdk.IMRetCode;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;

import org.json.JSONObject;

import java.util.List;

/**
 * Login through the channel module set by setChannel. Every outcome reaches the listener's onLogin
 * once: the result, or an IMLoginResult carrying the cancel or error codes.
 */
public class IMLogin {
    protected static Context currentContext;
    private static IMLoginBase loginInstance;
    private static IMLoginListener listener;

    public static void initialize(Context context) {
        currentContext = context;
    }

    /**
     * The module of a channel, such as com.tencent.imsdk.facebook.login.FacebookLogin for
     * "Facebook"; null when there is none.
     */
    static IMLoginBase getChannelModule(String channel) {
        return (IMLoginBase) IMModules.getInstance().getChannelModule(channel, "Login");
    }

    public static boolean setChannel(String channel) {
        loginInstance = getChannelModule(channel);
        return loginInstance != null && loginInstance.initialize(currentContext);
    }

    public static void setListener(IMLoginListener loginListener) {
        listener = loginListener;
    }

    public static IMLoginListener getListener() {
        return listener;
    }

    public static void loginWithPermissions(List<String> permissionList, boolean needGuid) {
        if (checkChannel()) {
            loginInstance.loginWithPermission(permissionList, newCallback(), needGuid);
        }
    }

    public static void quickLogin() {
        if (checkChannel()) {
            loginInstance.quickLogin(newCallback());
        }
    }

    /**
     * Signs in again from what the channel saved: its login result while it is logged in, else
     * what quickLogin answers.
     */
    public static void autoLogin() {
        if (!checkChannel()) {
            return;
        }
        if (loginInstance.isLogin()) {
            newCallback().onSuccess(IMRetCode.rebuildForSuccess(loginInstance.getLoginResult()));
        } else {
            loginInstance.quickLogin(newCallback());
        }
    }

    public static void bind(String channel) {
        bind(channel, null, null);
    }

    /**
     * Binds the named channel's account to the current login. The sub channel and extra data are
     * only logged: the channel modules bind with the source login alone.
     */
    public static void bind(String channel, String subChannel, JSONObject extra) {
        IMLogger.d("bind " + channel + " subChannel : " + subChannel + " extra : " + extra);
        IMCallback<IMLoginResult> callback = newCallback();
        IMLoginBase target = getChannelModule(channel);
        IMLoginResult source = loginInstance == null ? null : loginInstance.getLoginResult();
        if (target == null || source == null) {
            callback.onError(IMRetCode.rebuild(new IMException(IMErrorDef.NOLOGIN,
                    target == null ? "no module for channel " + channel : "need login first"), 10, -1, null, null));
            return;
        }
        if (target != loginInstance) {
            target.initialize(currentContext);
        }
        target.bindChannel(source, callback);
    }

    private static boolean checkChannel() {
        if (loginInstance == null) {
            newCallback().onError(IMRetCode.rebuild(new IMException(IMErrorDef.SYSTEM, "no login channel set"),
                    17, -1, null, null));
            return false;
        }
        return true;
    }

    protected static IMCallback<IMLoginResult> newCallback() {
        final IMLoginListener thisListener = listener;
        return new IMCallback<IMLoginResult>() {
            @Override
            public void onSuccess(IMLoginResult result) {
                thisListener.onLogin(result);
            }

            @Override
            public void onCancel() {
                IMLoginResult result = new IMLoginResult();
                result.retCode = IMErrorDef.CANCELED;
                result.imsdkRetCode = IMErrorDef.CANCELED;
                thisListener.onLogin(result);
            }

            @Override
            public void onError(IMException exception) {
                IMLoginResult result = new IMLoginResult();
                result.retCode = exception.errorCode;
                result.retMsg = exception.getMessage();
                thisListener.onLogin(IMRetCode.rebuild(result, exception.imsdkRetCode, exception.thirdRetCode,
                        exception.thirdRetMsg, exception.retExtraJson));
            }
        };
    }
}
