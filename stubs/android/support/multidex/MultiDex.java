// Stand-in for the support library's MultiDex (android.support.multidex.MultiDex): off a device there are no extra dex files to load.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
