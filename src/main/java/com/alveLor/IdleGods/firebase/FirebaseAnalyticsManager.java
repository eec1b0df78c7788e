package com.alveLor.IdleGods.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics events, sent to Firebase Analytics; init must come first.
 */
public class FirebaseAnalyticsManager {
    private static FirebaseAnalyticsManager _ins;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static FirebaseAnalyticsManager getInstance() {
        if (_ins == null) {
            _ins = new FirebaseAnalyticsManager();
        }

        return _ins;
    }

    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The app's own events: value goes under the parameter "value".
     */
    public void androidLogEvent(String name, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        mFirebaseAnalytics.logEvent(name, bundle);
    }

    /**
     * The game's events: param goes under the parameter "param".
     */
    public void logEvent(String name, String param) {
        Bundle bundle = new Bundle();
        bundle.putString("param", param);
        mFirebaseAnalytics.logEvent(name, bundle);
    }
}
