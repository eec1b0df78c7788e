/*
 * Application class that installs MultiDex right after the base context is attached, before other
 * app code loads classes.
 */
package com.alveLor.IdleGods;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class GameApplication extends RiverSDKApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 解决65535问题
        MultiDex.install(this);
    }

}
