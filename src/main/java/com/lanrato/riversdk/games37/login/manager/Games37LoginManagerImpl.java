package com.lanrato.riversdk.games37.login.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.model.Games37UserInformation;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in with the SDK's server, by guest or platform type.
 */
public class Games37LoginManagerImpl {
    public static final String TAG = "Games37LoginManagerImpl";
    public static final String USERTYPE = "USERTYPE";

    private static SDKCallback sLoginCallback;

    /**
     * The game's last sign-in callback; an account switched to from the SDK's pages is handed to it.
     */
    public static void setLoginCallback(SDKCallback callback) {
        sLoginCallback = callback;
    }

    /**
     * On success the account is stored (see requestAccount) and the callback gets 1 and every field
     * of the answer's data plus "msg".
     */
    public static void login(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        Map<String, String> params = BusinessCallUtil.baseParams(activity);
        params.put("loginType", userType.name());
        requestAccount(activity, "/sdk/login", params, callback);
    }

    /**
     * Signs in with the type named by extras' USERTYPE.
     */
    public static void switchAccount(Activity activity, DataBundle extras, ResultCallback<Map<String, String>> callback) {
        login(activity, UserType.toUserType(extras.getStringData(USERTYPE)), callback);
    }

    /**
     * Hands code and a copy of result with "msg" set to the stored sign-in callback, if any.
     */
    public static void switchAccountCallback2Game(Activity activity, int code, String msg, Map<String, String> result) {
        if (sLoginCallback != null) {
            Map<String, String> map = new HashMap<>(result);
            map.put("msg", msg);
            sLoginCallback.onResult(code, map);
        }
    }

    /**
     * Posts an account call (sign-in, bind, unbind) with a loading dialog. A successful answer's
     * account is stored in the DAO, the cached bind info is reset and the login account set before
     * the callback runs; failures and errors pass through unchanged.
     */
    static void requestAccount(final Activity activity, String path, Map<String, String> params, final ResultCallback<Map<String, String>> callback) {
        DoRequestUtil.getInstance().doPostRequest(activity, BusinessCallUtil.url(path), params, true, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                Map<String, String> account = new HashMap<>();
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        account.put(key, data.optString(key));
                    }
                }
                account.put("msg", result.optString("msg"));
                saveAccount(activity, account);
                callback.onSuccess(1, account);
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

    private static void saveAccount(Context context, Map<String, String> account) {
        Games37LoginDao dao = Games37LoginDao.getInstance();
        dao.setBindGooglePlay(context, account.get("is_gp_bind"));
        dao.setBindFacebook(context, account.get("is_fb_bind"));
        dao.setGPName(context, account.get("gp_name"));
        dao.setFBName(context, account.get("fb_name"));
        dao.setGPAccount(context, account.get("gp_name"));
        dao.setFBAccount(context, account.get("fb_name"));
        dao.setUserId(context, account.get("userId"));
        dao.setLoginAccount(context, account.get("loginAccount"));
        Games37UserInformation.getInstance().resetUserInformation();
        UserInformation.getInstance().setLoginAccount(account.get("loginAccount"));
    }
}
