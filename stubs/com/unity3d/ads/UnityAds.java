// Stand-in for Unity Ads (com.unity3d.ads.UnityAds): logs instead of starting the ad service.
package com.unity3d.ads;

import android.content.Context;
import android.util.Log;

public class UnityAds {

    public static void initialize(Context context, String gameId) {
        Log.i("UnityAds", "initialized, game id " + gameId);
    }
}
