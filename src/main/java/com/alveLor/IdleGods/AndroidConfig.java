/*
 * Loads startup settings bundled in the app's assets into a lazily created shared instance. The
 * constructor reads a properties asset for the config URL, push id, update URL and localize flag,
 * then scans the bundled config.js for a version assignment. Both reads open assets through
 * MainActivity's shared instance, so that instance must exist before the first getInstance call.
 */
package com.alveLor.IdleGods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AndroidConfig {
    private static AndroidConfig _ins;
    public String sGameConfig = "";
    public String sPushAppId = "";
    public String sPlatformVersion = "";
    public String sUpdateUrl = "";
    public String sLocal = "false";

    public AndroidConfig() {
        resolveNetConfigProperties();
    }

    public static AndroidConfig getInstance() {
        if (_ins == null) {
            _ins = new AndroidConfig();
        }

        return _ins;
    }

    public void resolveNetConfigProperties() {
        BufferedReader br;
        InputStream iStr;
        InputStreamReader isr;
        Properties proEnvFile = new Properties();

        try {
            iStr = MainActivity.getInstance().getAssets().open("android_config");
            br = new BufferedReader(new InputStreamReader(iStr));
            proEnvFile.load(br);
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Properties.getProperty returns null for an absent key, so a missing entry or a failed
        // load replaces the empty-string defaults with null.
        sGameConfig = proEnvFile.getProperty("GameConfigUrl");
        sPushAppId = proEnvFile.getProperty("PushAppId");
        sUpdateUrl = proEnvFile.getProperty("UpdateUrl");
        sLocal = proEnvFile.getProperty("Localize");

        // Any IOException in this block is swallowed, which leaves sPlatformVersion as the empty
        // string.
        try {
            iStr = MainActivity.getInstance().getAssets().open("scripts/config.js");
            if (iStr != null) {
                isr = new InputStreamReader(iStr);
                br = new BufferedReader(isr);

                String sRead = null;
                while ((sRead = br.readLine()) != null) {
                    final int nStart = sRead.indexOf("window.idle_android_version = ");
                    if (-1 != nStart) {
                        // Skips the 30-character marker plus one more character and keeps the next
                        // three, so a line window.idle_android_version = "1.2"; yields 1.2; only
                        // the first matching line is used.
                        sPlatformVersion = sRead.substring(nStart + 31, nStart + 34);
                        break;
                    }
                }

                br.close();
                isr.close();
                iStr.close();
            }
        } catch (IOException e) {
        }
    }

}
