package com.alveLor.IdleGods;

import com.igexin.sdk.PushManager;

/**
 * The GeTui push SDK: started at init; its client id goes to the game with the login data.
 */
public class SdkGetUiWorker extends SdkWorker {

    @Override
    public void init() {
        PushManager.getInstance().initialize(MainActivity.getInstance());
    }

    public String getCID() {
        return PushManager.getInstance().getClientid(MainActivity.getInstance());
    }
}
