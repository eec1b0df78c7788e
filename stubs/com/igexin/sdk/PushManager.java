// Stand-in for the GeTui push SDK (com.igexin.sdk.PushManager): no push service, a client id made at initialize.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static PushManager _ins;
    private String mClientId;

    public static PushManager getInstance() {
        if (_ins == null) {
            _ins = new PushManager();
        }

        return _ins;
    }

    public void initialize(Context context) {
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
        }
        Log.i("PushManager", "initialized, client id " + mClientId);
    }

    /**
     * Null until initialize has run.
     */
    public String getClientid(Context context) {
        return mClientId;
    }
}
