package com.alveLor.IdleGods.Ads;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * Google AdMob: initialized once the main activity is created.
 */
public class Admob {
    private static Admob _ins;

    public static Admob getInstance() {
        if (_ins == null) {
            _ins = new Admob();
        }

        return _ins;
    }

    public void init(Activity activity) {
        MobileAds.initialize(activity);
    }
}
