package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows msg as a short toast on the main thread, whichever thread calls; an empty msg or a
     * missing context shows nothing.
     */
    public static void toastByData(final Context context, final String msg) {
        if (context == null || StringVerifyUtil.isEmpty(msg)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
