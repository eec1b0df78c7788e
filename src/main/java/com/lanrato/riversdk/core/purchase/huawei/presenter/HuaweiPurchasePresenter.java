package com.lanrato.riversdk.core.purchase.huawei.presenter;

import android.app.Activity;
import android.content.Intent;

/**
 * The logic behind a HuaweiPurchaseView, which hands every lifecycle event on to it. The purchase
 * starts in onCreate; the other hooks do nothing unless a subclass needs them.
 */
public abstract class HuaweiPurchasePresenter {

    public abstract void onCreate(Activity activity);

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
