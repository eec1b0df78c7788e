package com.lanrato.riversdk.games37.login.manager;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;

import java.util.Map;

/**
 * Binds and unbinds a platform type on the signed-in account. A success answers 1 with the
 * account's fields plus "msg" (unbind adds isLogout) after storing them as a sign-in does.
 */
public class Games37BindManagerImpl {

    public static void bindPlatform(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        Games37LoginManagerImpl.requestAccount(activity, "/sdk/bind", platformParams(activity, userType), callback);
    }

    /**
     * isLogout is "1" when the account last signed in with the unbound type.
     */
    public static void unbindPlatform(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        Games37LoginManagerImpl.requestAccount(activity, "/sdk/unbind", platformParams(activity, userType), callback);
    }

    private static Map<String, String> platformParams(Activity activity, UserType userType) {
        Map<String, String> params = BusinessCallUtil.baseParams(activity);
        params.put("userId", Games37LoginDao.getInstance().getUserId(activity));
        params.put("loginType", userType.name());
        return params;
    }
}
