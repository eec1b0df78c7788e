// Stand-in for the LayaAir engine's APK updater (layaair.autoupdateversion.AutoUpdateAPK): answers from config.ini's ApkUpdateUrl, downloads nothing.
package layaair.autoupdateversion;

import android.content.Context;
import android.webkit.ValueCallback;

import layaair.game.config.config;

public class AutoUpdateAPK {

    /**
     * Answers 1 (go on) when config.ini names no newer APK (ApkUpdateUrl empty), else 0.
     */
    public AutoUpdateAPK(Context context, ValueCallback<Integer> callback) {
        String url = config.GetInstance().getProperty("ApkUpdateUrl", "");
        callback.onReceiveValue(url.trim().isEmpty() ? 1 : 0);
    }
}
