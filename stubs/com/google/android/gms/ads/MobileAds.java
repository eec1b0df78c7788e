// Stand-in for Google Mobile Ads / AdMob (com.google.android.gms.ads.MobileAds): logs instead of starting the ad service.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialized");
    }
}
