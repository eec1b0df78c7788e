/*
 * WebViewActivity creates this class by reflection through its single (Activity) constructor and
 * exposes it to the page under the injected name. Each page call captures its arguments and
 * forwards them to the presenter. The presenter reports back through mCallback, which makes
 * WebViewActivity run "method(data)" in the page. The purchase entry point first turns its JSON,
 * or the intent extra, into a PurchaseInfo.
 */
package com.lanrato.riversdk.games37.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.games37.presenter.Games37JSPresenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's sdkCtrl. A WebView calls these methods on a background thread, so each one goes on
 * to Games37JSPresenter on the UI thread. Replies reach the page through
 * WebViewActivity.callbackToPage.
 */
public class Games37JSMethod {

    public static final String TAG = "Games37JSMethod";

    /**
     * This must be a WebViewActivity: mCallback casts it to one, so any other activity throws
     * ClassCastException as soon as a reply arrives.
     */
    private final Activity mActivity;
    /**
     * A single presenter serves every call this page makes.
     */
    private final Games37JSPresenter mPresenter = new Games37JSPresenter();
    /**
     * The same callback is passed to each presenter call that replies, and the presenter chooses
     * which page function name to answer with.
     */
    private final IJSBusinessPresenter.BusinessCallback mCallback = new IJSBusinessPresenter.BusinessCallback() {
        @Override
        public void onFinished(String method, String data) {
            ((WebViewActivity) mActivity).callbackToPage(method, data);
        }
    };

    /**
     * The signature must stay exactly (Activity), because WebViewActivity looks it up with
     * getConstructor(Activity.class); otherwise no object is injected and the page gets no
     * sdkCtrl.
     */
    public Games37JSMethod(Activity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void initPageInfo(final String params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.initPageInfo(mActivity, params, mCallback);
            }
        });
    }

    @JavascriptInterface
    public void bindAccount(final String params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.bindAccount(mActivity, params, mCallback);
            }
        });
    }

    @JavascriptInterface
    public void switchAccount(final String params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.switchAccount(mActivity, params, mCallback);
            }
        });
    }

    /**
     * No callback is passed here or in openThirdPayment, so the page gets no reply from either.
     */
    @JavascriptInterface
    public void openBrowser(final String params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.openBrowser(mActivity, params);
            }
        });
    }

    @JavascriptInterface
    public void openThirdPayment() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.openThirdPayment(mActivity);
            }
        });
    }

    /**
     * json holds roleId, roleName, roleLevel, serverId, productId, cpOrderId, ext and purchaseType.
     * An empty json buys the activity's purchase_info extra instead. Malformed json, or no order
     * at all, starts nothing.
     */
    @JavascriptInterface
    public void RvSDKInAppPurchase(final String json) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing runs on the UI thread too, so a parse error is logged and never reaches
                // the page.
                PurchaseInfo purchaseInfo;
                try {
                    purchaseInfo = toPurchaseInfo(json);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "RvSDKInAppPurchase bad json: " + e);
                    return;
                }
                // This is null only when json was empty and the intent carried no purchase_info
                // extra.
                if (purchaseInfo == null) {
                    LogHelper.w(TAG, "RvSDKInAppPurchase no order");
                    return;
                }
                mPresenter.RvSDKInAppPurchase(mActivity, purchaseInfo);
            }
        });
    }

    private PurchaseInfo toPurchaseInfo(String json) throws JSONException {
        if (StringVerifyUtil.isEmpty(json)) {
            // getSerializableExtra returns null when the extra is absent, and that null goes up to
            // the caller's check.
            return (PurchaseInfo) mActivity.getIntent().getSerializableExtra(WebViewActivity.PURCHASE_INFO);
        }
        // Text that is not a JSON object, such as "abc" or "[1]", throws JSONException here.
        JSONObject order = new JSONObject(json);
        // A missing key gives "" for the strings and 0 for purchaseType. For example,
        // {"productId":"p1"} yields productId "p1", purchaseType 0 and every other field "". A
        // number such as roleLevel 5 becomes the string "5".
        return new PurchaseInfo(order.optString("roleId"), order.optString("roleName"),
                order.optString("roleLevel"), order.optString("serverId"), order.optString("productId"),
                order.optString("cpOrderId"), order.optString("ext"), order.optInt("purchaseType"));
    }
}
