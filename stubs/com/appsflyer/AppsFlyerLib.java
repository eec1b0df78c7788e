// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): logs events instead of sending them.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib _ins;

    public static AppsFlyerLib getInstance() {
        if (_ins == null) {
            _ins = new AppsFlyerLib();
        }

        return _ins;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", eventName + " " + eventValues);
    }
}
