package com.alveLor.IdleGods.Ads;

import android.app.Activity;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Facebook Audience Network: initialized once the main activity is created.
 */
public class Facebook {
    private static Facebook _ins;

    public static Facebook getInstance() {
        if (_ins == null) {
            _ins = new Facebook();
        }

        return _ins;
    }

    public void init(Activity activity) {
        AudienceNetworkAds.initialize(activity);
    }
}
