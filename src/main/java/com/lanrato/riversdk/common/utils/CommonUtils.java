package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;

public class CommonUtils {

    /**
     * An activity can host dialogs and requests only while it exists and is not finishing.
     */
    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static String getSystemTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Dismisses only a showing dialog; a dialog whose window is already gone is left alone.
     */
    public static void dismissWithCheck(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
