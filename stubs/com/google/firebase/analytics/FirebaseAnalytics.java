// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): logs events instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics _ins;

    public static FirebaseAnalytics getInstance(Context context) {
        if (_ins == null) {
            _ins = new FirebaseAnalytics();
        }

        return _ins;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
