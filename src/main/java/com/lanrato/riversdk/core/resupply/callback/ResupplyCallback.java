package com.lanrato.riversdk.core.resupply.callback;

/**
 * The end of one resupply: the server confirmed the order, gave up on it, or the player cancelled.
 */
public interface ResupplyCallback<T> {
    void onResupplySuccess(T result);

    void onResupplyFailure(String error);

    void onResupplyCancel();
}
