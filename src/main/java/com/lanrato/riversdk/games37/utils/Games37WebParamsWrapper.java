package com.lanrato.riversdk.games37.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Each SDK page's address: "url" and the query values, which say who is asking and are signed
 * with sign = MD5(gid + userId + timeStamp + APP_KEY). A page without a URL gets an empty map, so
 * nothing opens.
 */
public class Games37WebParamsWrapper {

    public static Map<String, Object> getFAQMap(Activity activity) {
        return getPageMap(activity, getConfig("FAQ_URL"));
    }

    public static Map<String, Object> getRechargeMap(Activity activity) {
        return getPageMap(activity, getConfig("RECHARGE_URL"));
    }

    public static Map<String, Object> getSelectChargeMap(Activity activity) {
        return getPageMap(activity, getConfig("SELECT_RECHARGE_URL"));
    }

    public static Map<String, Object> getBBSMap(Activity activity) {
        return getPageMap(activity, getConfig("BBS_URL"));
    }

    /**
     * The user center's URL is the one Games37WebViewUtils.getUserCenterUrl stored; none is
     * stored until the server gave one. The account page takes no extra values from extraData.
     */
    public static Map<String, Object> getUserCenterMap(Activity activity, Bundle extraData) {
        return getPageMap(activity, Games37LoginDao.getInstance().getUserCenterUrl(activity));
    }

    private static String getConfig(String key) {
        return SDKInformation.getInstance().getSdkConfigMap().getStringData(key);
    }

    private static Map<String, Object> getPageMap(Activity activity, String url) {
        Map<String, Object> params = new HashMap<>();
        if (StringVerifyUtil.isEmpty(url)) {
            return params;
        }
        DataBundle config = SDKInformation.getInstance().getSdkConfigMap();
        Games37LoginDao loginDao = Games37LoginDao.getInstance();
        String gid = config.getStringData("GID");
        String userId = loginDao.getUserId(activity);
        String timeStamp = CommonUtils.getSystemTimeMillis();

        params.put("url", url);
        params.put("gid", gid);
        params.put("pid", config.getStringData("PID"));
        params.put("userId", userId);
        params.put("loginAccount", loginDao.getLoginAccount(activity));
        params.put("serverId", loginDao.getServerId(activity));
        params.put("roleName", loginDao.getRoleName(activity));
        params.put("language", UserInformation.getInstance().getAppLanguage());
        params.put("timeStamp", timeStamp);
        params.put("sign", MD5Util.getMd5(gid + userId + timeStamp + config.getStringData("APP_KEY")));
        return params;
    }
}
