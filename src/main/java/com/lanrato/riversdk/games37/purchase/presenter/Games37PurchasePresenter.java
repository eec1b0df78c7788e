package com.lanrato.riversdk.games37.purchase.presenter;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.huawei.presenter.HuaweiPurchasePresenter;
import com.lanrato.riversdk.core.purchase.huawei.view.HuaweiPurchaseView;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Buys the product through Google Play billing, then has the SDK server verify the purchase. A
 * paid order the server did not confirm goes to the resupply dialog. Every way out ends the
 * purchase through Games37PurchaseManagerImpl.finishPurchase, exactly once.
 * Codes (Sdk37Worker.getGPPayMsg): 1 paid and confirmed, 10000 cancelled, 10002 server did not
 * confirm, 10003 billing could not start.
 */
public class Games37PurchasePresenter extends HuaweiPurchasePresenter {
    public static final String TAG = "Games37PurchasePresenter";

    public static final int USER_CANCEL = 10000;
    public static final int SERVICE_EXCEPTION = 10002;
    public static final int PURCHASE_INIT_EXCEPTION = 10003;

    private final HuaweiPurchaseView mView;
    private final PurchaseInfo mPurchaseInfo;
    private boolean mLaunched;

    public Games37PurchasePresenter(HuaweiPurchaseView view, PurchaseInfo purchaseInfo) {
        mView = view;
        mPurchaseInfo = purchaseInfo;
    }

    /**
     * Starts billing once; a new activity created while the purchase is still shown does not
     * buy the order again.
     */
    @Override
    public void onCreate(final Activity activity) {
        if (mLaunched) {
            return;
        }
        mLaunched = true;
        BillingClient.launchPurchase(mPurchaseInfo.getProductId(), new BillingClient.PurchaseListener() {
            @Override
            public void onPurchased(String purchaseToken) {
                verify(activity, purchaseToken);
            }

            @Override
            public void onPurchaseFailed(int responseCode, String debugMessage) {
                LogHelper.w(TAG, "billing failed responseCode = " + responseCode + " msg = " + debugMessage);
                finish(PURCHASE_INIT_EXCEPTION, Games37PurchaseManagerImpl.failure(debugMessage));
            }
        });
    }

    /**
     * POST /pay/verify with the order and the purchase token. Any answer but success (server
     * refusal or no answer) hands the same request to the resupply flow on /pay/resupply.
     */
    private void verify(final Activity activity, final String purchaseToken) {
        final Map<String, String> params = BusinessCallUtil.baseParams(activity);
        params.put("userId", Games37LoginDao.getInstance().getUserId(activity));
        params.put("roleId", mPurchaseInfo.getRoleId());
        params.put("serverId", mPurchaseInfo.getServerId());
        params.put("productId", mPurchaseInfo.getProductId());
        params.put("orderId", mPurchaseInfo.getCpOrderId());
        params.put("ext", mPurchaseInfo.getExt());
        params.put("purchaseToken", purchaseToken);
        DoRequestUtil.getInstance().doPostRequest(activity, BusinessCallUtil.url("/pay/verify"), params, true, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                finish(1, success(result));
            }

            @Override
            public void onFailure(int code, String msg) {
                resupply(activity, params, purchaseToken, msg);
            }

            @Override
            public void onError(int code, String msg) {
                resupply(activity, params, purchaseToken, msg);
            }
        });
    }

    /**
     * Offers the resupply dialog. When the activity is gone (a purchase started from an SDK page
     * that has closed), no dialog can show: the order is kept on disk for the in-game resupply
     * after the sign-in that follows the next SDK start, and the verify error is reported.
     */
    private void resupply(final Activity activity, Map<String, String> params, String purchaseToken, String msg) {
        LogHelper.w(TAG, "verify failed: " + msg);
        ResupplyPurchaseInfo info = new ResupplyPurchaseInfo(BusinessCallUtil.url("/pay/resupply"), params,
                "purchase_" + MD5Util.getMd5(purchaseToken));
        if (!CommonUtils.isValidActivity(activity)) {
            ResupplyManager.getInstance().writePurchaseInfoInFile(activity, info);
            finish(SERVICE_EXCEPTION, Games37PurchaseManagerImpl.failure(msg));
            return;
        }
        mView.hide();
        ResupplyManager.getInstance().showPurchaseResupplyDialog(activity, info, new OnContactServiceAction<JSONObject>() {
            @Override
            public void onResupplySuccess(JSONObject result) {
                finish(1, success(result));
            }

            @Override
            public void onResupplyFailure(String error) {
                finish(SERVICE_EXCEPTION, Games37PurchaseManagerImpl.failure(error));
            }

            @Override
            public void onResupplyCancel() {
                finish(USER_CANCEL, Games37PurchaseManagerImpl.failure("Purchase cancelled"));
            }

            @Override
            public void onContactService() {
                finish(SERVICE_EXCEPTION, Games37PurchaseManagerImpl.failure(
                        activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))));
            }
        });
    }

    private Map<String, String> success(JSONObject result) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", mPurchaseInfo.getProductId());
        map.put("orderId", mPurchaseInfo.getCpOrderId());
        map.put("msg", result.optString("msg"));
        return map;
    }

    private void finish(int code, Map<String, String> result) {
        Games37PurchaseManagerImpl.finishPurchase(mView, code, result);
    }
}
