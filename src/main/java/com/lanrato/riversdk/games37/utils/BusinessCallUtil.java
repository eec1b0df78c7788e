package com.lanrato.riversdk.games37.utils;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK server's calls and what every one of them carries. Needs the SDK settings loaded
 * (SDKInformation.init).
 */
public class BusinessCallUtil {

    /**
     * gid, pid, timeStamp, device and sign = MD5(gid + pid + timeStamp + APP_KEY); callers add the
     * call's own fields to the returned (mutable) map.
     */
    public static Map<String, String> baseParams(Context context) {
        DataBundle config = SDKInformation.getInstance().getSdkConfigMap();
        String gid = config.getStringData("GID");
        String pid = config.getStringData("PID");
        String timeStamp = CommonUtils.getSystemTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("gid", gid);
        params.put("pid", pid);
        params.put("timeStamp", timeStamp);
        params.put("device", Games37LoginDao.getInstance().getDeviceId(context));
        params.put("sign", MD5Util.getMd5(gid + pid + timeStamp + config.getStringData("APP_KEY")));
        return params;
    }

    public static String url(String path) {
        return SDKInformation.getInstance().getSdkConfigMap().getStringData("SDK_HOST") + path;
    }

    /**
     * The signed-in account's user-center info; onSuccess gets the answer's data object (sdk_url).
     */
    public static void getUserCenterInfo(Context context, final ResultCallback<JSONObject> callback) {
        Map<String, String> params = baseParams(context);
        params.put("userId", Games37LoginDao.getInstance().getUserId(context));
        DoRequestUtil.getInstance().doPostRequest(context, url("/sdk/usercenter"), params, false, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                callback.onSuccess(code, result.optJSONObject("data"));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Reports the player's answer to the terms: status "1" agreed, "0" declined.
     */
    public static void reportGameGDPRStatus(Context context, String status, ResultCallback<JSONObject> callback) {
        Map<String, String> params = baseParams(context);
        params.put("status", status);
        DoRequestUtil.getInstance().doPostRequest(context, url("/sdk/gdpr"), params, false, callback);
    }
}
