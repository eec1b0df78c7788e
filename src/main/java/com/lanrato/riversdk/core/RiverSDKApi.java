/*
 * Forwards each game call to a login, bind, purchase, share or web-page helper and turns its
 * answer into one SDKCallback call. Purchase and share read keys from SDKInformation's settings,
 * which sqSDKInit loads; settings that are not loaded read as "". The activity's lifecycle calls
 * go to the one static shown view. onResume also closes out the FAQ callback that
 * sqSDKPresentFAQView left pending.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.ShareDialog;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.login.manager.Games37BindManagerImpl;
import com.lanrato.riversdk.games37.login.manager.Games37LoginManagerImpl;
import com.lanrato.riversdk.games37.model.Games37UserInformation;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;
import com.lanrato.riversdk.games37.view.GDPRDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's entry to the SDK. Every call answers through its callback with status 1 on success,
 * else a code and "msg".
 */
public class RiverSDKApi {
    public static final String TAG = "RiverSDKApi";
    /**
     * Status for failures found in this class; failures from the managers keep their own code
     * through MapCallback.
     */
    public static final int FAILED = 0;
    /**
     * Handed to the purchase manager as a full class path in a string, so renaming that class
     * means changing this text.
     */
    public static final String PURCHASE_VIEW_CLASS_PATH = "com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView";

    /** The SDK view shown over the game's activity, which gets the activity's lifecycle. */
    private static IView sShownView;

    /**
     * Set by the constructor and only written to the log, at init.
     */
    private final String mDomainName;
    /**
     * Set when the FAQ page opens and cleared at the next onResume. A second FAQ call before that
     * replaces it, so the first callback never gets onViewDismiss.
     */
    private ShowViewCallback mFaqCallback;

    public RiverSDKApi(String domainName) {
        mDomainName = domainName;
    }

    /**
     * Static, so every RiverSDKApi instance forwards to the same view; null stops the forwarding.
     */
    public static void setShownView(IView view) {
        sShownView = view;
    }

    public static IView getShownView() {
        return sShownView;
    }

    /**
     * Loads the settings and the stored state, queues unfinished orders and asks for the terms
     * until they are agreed.
     */
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInit domain = " + mDomainName);
        // The activity is checked first, so the settings are not loaded for a finishing or
        // destroyed activity. init returns false when the settings file can't be read.
        if (!CommonUtils.isValidActivity(activity) || !SDKInformation.getInstance().init(activity)) {
            callback.onResult(FAILED, msgMap("SDK init failed"));
            return;
        }
        Games37UserInformation.getInstance().init(activity);
        ResupplyManager.getInstance().init(activity);
        // The dialog is not awaited: the success callback below fires while it may still be open.
        if (Games37LoginDao.getInstance().getLTermState(activity) != 0) {
            new GDPRDialog(activity).show();
        }

        // A key missing from the settings reads as "", so the result always holds all five keys.
        DataBundle config = SDKInformation.getInstance().getSdkConfigMap();
        Map<String, String> result = new HashMap<>();
        result.put("gid", config.getStringData("GID"));
        result.put("pid", config.getStringData("PID"));
        result.put("ptCode", config.getStringData("PTCODE"));
        result.put("packageName", activity.getPackageName());
        result.put("device", Games37LoginDao.getInstance().getDeviceId(activity));
        callback.onResult(1, result);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.GUEST_TYPE, callback);
    }

    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.GOOGLE_TYPE, callback);
    }

    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.HUAWEI_TYPE, callback);
    }

    /**
     * The callback of the last sign-in also gets the accounts that the SDK's pages switch to; after
     * a sign-in, the stored orders are offered and the user-center URL is fetched.
     */
    private void login(final Activity activity, UserType userType, final SDKCallback callback) {
        // Stored before the request starts, so a new sign-in replaces the callback of the one
        // before.
        Games37LoginManagerImpl.setLoginCallback(callback);
        // Only onSuccess is overridden; failures and errors pass through MapCallback unchanged,
        // and then no resupply or user-center step runs.
        Games37LoginManagerImpl.login(activity, userType, new MapCallback(callback) {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                // The game gets its result first; the stored orders and the user-center fetch
                // follow.
                callback.onResult(1, result);
                ResupplyManager.getInstance().showReInGameResupplyDialog(activity);
                Games37WebViewUtils.getUserCenterUrl(activity);
            }
        });
    }

    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // The result map goes straight to the game with status 1, or the manager's code with
        // "msg".
        Games37BindManagerImpl.bindPlatform(activity, userType, new MapCallback(callback));
    }

    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        Games37BindManagerImpl.unbindPlatform(activity, userType, new MapCallback(callback));
    }

    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                   String productId, String cpOrderId, String ext, int purchaseType, SDKCallback callback) {
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, ext, purchaseType);
        // The callback is kept by the purchase manager, not passed along, so the answer comes from
        // there; a new purchase replaces it.
        Games37PurchaseManagerImpl.setPurchaseCallback(callback);
        // If the settings are not loaded, the key reads as "" and is still passed on.
        Games37PurchaseManagerImpl.openGooglePlayPurchase(activity,
                SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY"),
                PURCHASE_VIEW_CLASS_PATH, purchaseInfo);
    }

    /**
     * Keeps the game's server and role for the SDK's pages.
     */
    public void sqSDKReportServerCode(Activity activity, String serverId, String roleId, String roleName) {
        // serverId goes both to memory and to the stored state; roleId is taken but not kept here.
        UserInformation.getInstance().setServerId(serverId);
        Games37LoginDao.getInstance().setServerId(activity, serverId);
        Games37LoginDao.getInstance().setRoleName(activity, roleName);
    }

    /**
     * Shares the game's page for this role, with the image named by the game.
     */
    public void sqSDKFacebookShare(Activity activity, String shareType, String serverId, String roleId, String roleName,
                                   String imageName, final SDKCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("shareType", shareType);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("image", imageName);
        String link = WebViewUtil.parseMap2URL(SDKInformation.getInstance().getSdkConfigMap().getStringData("SHARE_URL"), params);
        ShareDialog.share(activity, link, new ShareDialog.Callback() {
            @Override
            public void onSuccess(String postId) {
                // A successful share carries "msg" and "postId"; a failed one carries only "msg",
                // holding the error text.
                Map<String, String> result = msgMap("share success");
                result.put("postId", postId);
                callback.onResult(1, result);
            }

            @Override
            public void onError(String error) {
                callback.onResult(FAILED, msgMap(error));
            }
        });
    }

    /**
     * The page is shown at once; it counts as dismissed when the game's activity resumes.
     */
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        Games37WebViewUtils.openWebView(activity, WebViewUtil.WebType.FAQ, null);
        mFaqCallback = callback;
        // Fires as soon as the page is asked for, not when it has loaded.
        callback.onViewShow();
    }

    /**
     * Each lifecycle hook forwards only while a view is set; with none it does nothing.
     */
    public void onCreate(Activity activity) {
        if (sShownView != null) {
            sShownView.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        if (sShownView != null) {
            sShownView.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (sShownView != null) {
            sShownView.onRestart(activity);
        }
    }

    /**
     * The first resume after the FAQ opens counts as its dismissal, whatever caused that resume.
     */
    public void onResume(Activity activity) {
        if (mFaqCallback != null) {
            ShowViewCallback faqCallback = mFaqCallback;
            // Cleared before the call, so onViewDismiss runs once. A new FAQ call made from inside
            // that callback keeps its own callback.
            mFaqCallback = null;
            faqCallback.onViewDismiss();
        }
        if (sShownView != null) {
            sShownView.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (sShownView != null) {
            sShownView.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (sShownView != null) {
            sShownView.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (sShownView != null) {
            sShownView.onDestroy(activity);
        }
    }

    /**
     * Results of activities started over the game also go to the shown view.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (sShownView != null) {
            sShownView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Returns a new mutable map, so callers such as the share success path can add keys.
     */
    private static Map<String, String> msgMap(String msg) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        return result;
    }

    /**
     * Hands a manager's answer on to the game's callback: the result map, or the code and msg.
     */
    private static class MapCallback implements ResultCallback<Map<String, String>> {
        private final SDKCallback mCallback;

        MapCallback(SDKCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onSuccess(int code, Map<String, String> result) {
            // Success always reports status 1 to the game, whatever code the manager passed.
            mCallback.onResult(1, result);
        }

        @Override
        public void onFailure(int code, String msg) {
            // Failure and error reach the game the same way; only the code tells them apart.
            mCallback.onResult(code, msgMap(msg));
        }

        @Override
        public void onError(int code, String msg) {
            mCallback.onResult(code, msgMap(msg));
        }
    }
}
