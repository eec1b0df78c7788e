package com.lanrato.riversdk.core;

import android.app.Application;

import com.lanrato.riversdk.core.model.SDKInformation;

/**
 * Application base of a game that embeds the SDK: the SDK's settings are loaded with the process.
 */
public class RiverSDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInformation.getInstance().init(this);
    }
}
