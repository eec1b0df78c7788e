package com.alveLor.IdleGods.Ads;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

/**
 * Unity Ads: initialized with the game's id once the main activity is created.
 */
public class Unity3d {
    private static final String GAME_ID = "3456789";
    private static Unity3d _ins;

    public static Unity3d getInstance() {
        if (_ins == null) {
            _ins = new Unity3d();
        }

        return _ins;
    }

    public void init(Activity activity) {
        UnityAds.initialize(activity, GAME_ID);
    }
}
