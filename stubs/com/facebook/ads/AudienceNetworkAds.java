// Stand-in for Facebook Audience Network (com.facebook.ads.AudienceNetworkAds): logs instead of starting the ad service.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "initialized");
    }
}
