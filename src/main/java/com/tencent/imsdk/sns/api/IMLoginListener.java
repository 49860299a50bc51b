/*
 * Receives every login outcome from IMLogin, with cancels and errors folded into an IMLoginResult.
 */
package com.tencent.imsdk.sns.api;

import com.tencent.imsdk.sns.base.IMLoginResult;

public interface IMLoginListener {

    void onLogin(IMLoginResult loginResult);
}
