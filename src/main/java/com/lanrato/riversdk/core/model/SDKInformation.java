package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from the assets file SETTINGS_FILE into a DataBundle.
 */
public class SDKInformation {
    public static final String TAG = "SDKInformation";
    public static final String SETTINGS_FILE = "river_sdk.properties";

    private static SDKInformation instance;
    private final DataBundle mSdkConfigMap = new DataBundle();
    private boolean isInit = false;

    public static synchronized SDKInformation getInstance() {
        if (instance == null) {
            instance = new SDKInformation();
        }
        return instance;
    }

    /**
     * Returns whether the settings are loaded; a file that can't be read leaves them unloaded, so
     * a later call tries again.
     */
    public synchronized boolean init(Context context) {
        if (!isInit) {
            Properties properties = new Properties();
            try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
                properties.load(in);
            } catch (IOException e) {
                LogHelper.e(TAG, "init failed: " + e);
                return false;
            }
            for (String key : properties.stringPropertyNames()) {
                mSdkConfigMap.putStringData(key, properties.getProperty(key).trim());
            }
            isInit = true;
        }
        return true;
    }

    public DataBundle getSdkConfigMap() {
        return mSdkConfigMap;
    }
}
