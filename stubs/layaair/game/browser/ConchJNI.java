// Stand-in for the LayaAir engine's JavaScript bridge (layaair.game.browser.ConchJNI): logs the script instead of running it.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {

    /**
     * Logs script under the tag "ConchJNI".
     */
    public static void RunJS(String script) {
        Log.i("ConchJNI", script);
    }
}
