package com.tencent.imsdk;

/**
 * Receives the outcome of one request: exactly one of the three methods is called.
 */
public interface IMCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(IMException exception);
}
