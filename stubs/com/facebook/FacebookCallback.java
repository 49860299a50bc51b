// Stand-in for the Facebook SDK's callback (outside SDK, not in this repository).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
