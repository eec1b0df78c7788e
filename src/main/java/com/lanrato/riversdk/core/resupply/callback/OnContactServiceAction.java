package com.lanrato.riversdk.core.resupply.callback;

/**
 * A resupply callback that is also told when the player chose to contact customer service.
 */
public interface OnContactServiceAction<T> extends ResupplyCallback<T> {
    void onContactService();
}
