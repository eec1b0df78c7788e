package com.lanrato.riversdk.core.callback;

/**
 * onSuccess for a server result of 1, onFailure for any other result, onError when no answer came.
 */
public interface ResultCallback<T> {
    void onSuccess(int code, T result);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
