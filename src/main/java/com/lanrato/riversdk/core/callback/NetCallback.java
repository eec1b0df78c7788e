/*
 * Answer of a request: callbackSuccess gets the result, callbackError a message.
 */
package com.lanrato.riversdk.core.callback;

public interface NetCallback<T> {
    void callbackSuccess(T result);

    void callbackError(String error);
}
