package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The answer of a RiverSDKApi call: statusCode 1 is success; result holds the call's values, or
 * "msg" on failure.
 */
public interface SDKCallback {
    void onResult(int statusCode, Map<String, String> result);
}
