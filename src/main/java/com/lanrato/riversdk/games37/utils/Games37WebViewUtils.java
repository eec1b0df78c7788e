/*
 * Builds the address for each SDK web page and launches WebViewActivity with it. A page type goes
 * through getParams, which asks Games37WebParamsWrapper for a parameter map. getUrl takes the
 * map's "url" entry as the base and appends the other entries via parseMap2URL, and openWebView
 * starts the activity configured with the Games37 view and bridge classes.
 * wrapperSessionRequestURL wraps any such address in a signed direct-login request built from the
 * current user and SDK config singletons. getUserCenterUrl fetches the user-center address in the
 * background and stores it through Games37LoginDao.
 */
package com.lanrato.riversdk.games37.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Games37WebViewUtils extends WebViewUtil {

    public static final String TAG = "Games37WebViewUtils";

    /**
     * Key read from the user-center response in getUserCenterUrl.
     */
    public static final String  SDK_URL = "sdk_url";

    public static void openWebView(Activity activity, WebViewUtil.WebType webType, Bundle bundle) {
        // An unsupported page type yields an empty URL from getUrl, so the call ends at the empty
        // check in the three-argument openWebView and no activity starts.
        openWebView(activity,getUrl(activity,webType,bundle));
    }

    public static void openSelectPaymentWebView(Activity activity, WebViewUtil.WebType webType, PurchaseInfo  purchaseInfo,Bundle bundle) {
        openSelectPaymentWebView(activity, purchaseInfo, getUrl(activity,webType,bundle));
    }

    public static void openSelectPaymentWebView(Activity activity, PurchaseInfo purchaseInfo, String url) {
        Bundle extraData = new Bundle();//额外数据
        // The purchase info travels in the same intent under "purchase_info", next to the URL.
        extraData.putSerializable("purchase_info", purchaseInfo);
        openWebView(activity,url,extraData);
    }
    /**
     * 跳转webview
     * 使用默认 contentview extendview
     * @param activity
     * @param url 需要url编码
     */
    public static void openWebView(Activity activity,String url) {
        openWebView(activity,url,null);
    }

    public static void openWebView(Activity activity, String urlOrData, Bundle extraData){
        // Reached with "" whenever getUrl found no parameters, for example for a page type that
        // getParams does not handle.
        if (StringVerifyUtil.isEmpty(urlOrData)) {
            LogHelper.i(TAG,"openWebView the url is empty!");
            return;
        }Intent intent = new Intent(activity, WebViewActivity.class);
        // The activity is set up entirely through these string extras: the fully qualified names
        // of the JS method class, the presenter, the toolbar and the content view, plus the name
        // under which the JS object is injected.
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.games37.model.Games37JSMethod");
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.games37.presenter.WebViewActivityPresenter");
        intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.games37.webview.Games37WebviewToolBar");
        intent.putExtra("CONTENT_VIEW_PATH", "com.lanrato.riversdk.games37.webview.Games37WebContentView");

        intent.putExtra("URL", urlOrData);
        if (extraData!=null){
            // These are merged after the fixed extras, so a key of the same name in extraData,
            // such as "URL", replaces the value set above.
            intent.putExtras(extraData);
        }
        activity.startActivity(intent);
    }

    //获取打开地址参数
    public static Map<String, Object> getParams(Activity activity,WebViewUtil.WebType webType,Bundle extraData){
        // Stays null for any type that falls to default, which getUrl turns into an empty URL.
        Map<String, Object> params = null;
        switch (webType){
            case FAQ:
                params = Games37WebParamsWrapper.getFAQMap(activity);
                break;
            case RECHARGE:
                params = Games37WebParamsWrapper.getRechargeMap(activity);
                break;
            case SELECT_RECHARGE:
                params = Games37WebParamsWrapper.getSelectChargeMap(activity);
                break;
            case BBS:
                params = Games37WebParamsWrapper.getBBSMap(activity);
                break;
            case ACCOUNT:
                // Only the ACCOUNT page uses extraData; every other case ignores it.
                params = Games37WebParamsWrapper.getUserCenterMap(activity, extraData);
                break;
            default:
                break;
        }
        return params;
    }

    /**
     * 通过webType获取到打开地址
     * @param activity
     * @param webType
     * @param extraData
     * @return 打开地址，无参数时为空字符串
     */
    public static String getUrl(Activity activity,WebViewUtil.WebType webType,Bundle extraData){
        Map<String, Object> params = getParams(activity,webType,extraData);
        String url = "";
        if (params != null && ! params.isEmpty()) {
            // The "url" entry is removed before the call, so it serves as the base and is not also
            // passed among the remaining parameters.
            url = parseMap2URL( params.remove("url").toString() , params);
        }

        return url;
    }

    /**
     * 获取带登录验证并跳转到指定地址的URL
     */

    public static String wrapperSessionRequestURL(Activity activity,WebViewUtil.WebType type, Bundle extraData) {

        String baseUrl = getUrl(activity, type, extraData);
        return wrapperSessionRequestURL(activity, baseUrl, extraData);
    }

    public static String wrapperSessionRequestURL(Activity activity, String baseUrl, Bundle extraData) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();//用户账号
        String currentTime = CommonUtils.getSystemTimeMillis();//timestamp  时间戳

        String passportKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        String language = UserInformation.getInstance().getAppLanguage();
        String productId  = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String serverId = UserInformation.getInstance().getServerId();//用户大区id

        // The passport key goes only into this MD5 of account, timestamp and key joined with no
        // separator. Only the hash, the account and the timestamp are among the sent parameters.
        String token = MD5Util.getMd5(loginAccount + currentTime  + passportKey);

        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName",loginAccount);
        params.put("loginAccount",loginAccount);
        params.put("token",token);
        params.put("timeStamp",currentTime);

        // These parameters describe the client (platform, account, language, Android API level,
        // product id and server id). They are attached to the page address, not to the login
        // request.
        HashMap<String, Object> forwardParams = new HashMap<>();
        forwardParams.put("origin","android");
        forwardParams.put("loginAccount",loginAccount);
        forwardParams.put("language",language);
        forwardParams.put("apiLevel", Build.VERSION.SDK_INT);
        forwardParams.put("gameId",productId);
        forwardParams.put("serverId",serverId);
        // The finished page address becomes the single "forward" value of the outer request, so
        // the result nests two levels: the direct-login address carrying loginName, loginAccount,
        // token, timeStamp and forward.
        String forward = parseMap2URL(baseUrl,forwardParams);
        params.put("forward", forward);
        String  destUrl = "https://mpassport.portal.example/login/dirLogin";
        return parseMap2URL(destUrl, params);
    }

    /**
     * 获取用户中心地址并保存
     */
    public static void getUserCenterUrl(final Activity context) {
        // Asynchronous; the stored URL changes only when a successful response arrives.
        BusinessCallUtil.getUserCenterInfo(context, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                if (result != null) {
                    try {
                        // A response without "sdk_url" throws JSONException, which is logged and
                        // leaves the stored URL unchanged.
                        String url = result.getString(SDK_URL);
                        Games37LoginDao.getInstance().setUserCenterUrl(context, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "getUserCenterUrl failed msg = " + e.toString());
                    }
                }
            }

            // Errors and failures are ignored, keeping whatever user-center URL was saved before.
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

}
