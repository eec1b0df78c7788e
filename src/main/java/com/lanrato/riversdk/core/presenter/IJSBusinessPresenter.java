package com.lanrato.riversdk.core.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

/**
 * What a web page may ask of the SDK. activity is the WebViewActivity showing the page.
 */
public abstract class IJSBusinessPresenter {

    /**
     * Answers the page: method is the page's callback function, data its argument (JSON).
     */
    public interface BusinessCallback {
        void onFinished(String method, String data);
    }

    public abstract void RvSDKInAppPurchase(Activity activity, PurchaseInfo purchaseInfo);

    public abstract void openThirdPayment(Activity activity);

    public abstract void openBrowser(Activity activity, String params);

    public abstract void bindAccount(Activity activity, String params, BusinessCallback callback);

    public abstract void switchAccount(Activity activity, String params, BusinessCallback callback);

    /**
     * Finishes activity when it is a WebViewActivity; any other activity is left open.
     */
    public void closeWebView(Activity activity) {
        if (activity instanceof WebViewActivity) {
            activity.finish();
        }
    }
}
