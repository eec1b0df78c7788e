package com.lanrato.riversdk.games37.purchase.manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.huawei.view.HuaweiPurchaseView;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.games37.purchase.presenter.Games37PurchasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the Google Play purchase screen over the game and hands its result to the game's purchase
 * callback.
 */
public class Games37PurchaseManagerImpl {
    public static final String TAG = "Games37PurchaseManager";

    private static SDKCallback sPurchaseCallback;

    /**
     * The callback of the game's last purchase; it also gets the result of a purchase started from
     * an SDK page.
     */
    public static void setPurchaseCallback(SDKCallback callback) {
        sPurchaseCallback = callback;
    }

    /**
     * Builds the view named by viewClassPath with (activity, Bundle{PURCHASEINFO: purchaseInfo}) on
     * the UI thread (SDK pages call this from their JS thread), lays it over the whole activity,
     * registers it as the shown view and starts it. The stand-in billing checks no signatures, so
     * apiKey is not used. A view that cannot be built is reported as PURCHASE_INIT_EXCEPTION.
     */
    public static void openGooglePlayPurchase(final Activity activity, String apiKey, final String viewClassPath, PurchaseInfo purchaseInfo) {
        LogHelper.i(TAG, "openGooglePlayPurchase view = " + viewClassPath + " " + purchaseInfo);
        final Bundle data = new Bundle();
        data.putSerializable(HuaweiPurchaseView.PURCHASEINFO, purchaseInfo);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IView view;
                try {
                    view = (IView) Class.forName(viewClassPath).getConstructor(Activity.class, Bundle.class)
                            .newInstance(activity, data);
                } catch (Exception e) {
                    LogHelper.e(TAG, "openGooglePlayPurchase cannot build " + viewClassPath + ": " + e);
                    callback(Games37PurchasePresenter.PURCHASE_INIT_EXCEPTION, failure("Cannot open the purchase: " + e));
                    return;
                }
                activity.addContentView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                RiverSDKApi.setShownView(view);
                view.onCreate(activity);
            }
        });
    }

    /**
     * Ends the purchase shown in view: removes it from the screen, unregisters it and gives code
     * and result to the purchase callback. Call on the UI thread.
     */
    public static void finishPurchase(IView view, int code, Map<String, String> result) {
        LogHelper.i(TAG, "finishPurchase code = " + code + " result = " + result);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (RiverSDKApi.getShownView() == view) {
            RiverSDKApi.setShownView(null);
        }
        callback(code, result);
    }

    /**
     * A result map holding only "msg".
     */
    public static Map<String, String> failure(String msg) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("msg", msg);
        return result;
    }

    private static void callback(int code, Map<String, String> result) {
        if (sPurchaseCallback != null) {
            sPurchaseCallback.onResult(code, result);
        }
    }
}
