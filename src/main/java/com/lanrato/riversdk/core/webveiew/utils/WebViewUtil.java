package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class WebViewUtil {

    public static final String TAG = "WebViewUtil";

    /**
     * The SDK's pages; each has its own URL and query values.
     */
    public enum WebType {
        FAQ, RECHARGE, SELECT_RECHARGE, BBS, ACCOUNT
    }

    /**
     * Appends params to url as a URL-encoded query, after "?" or, when url already has a query,
     * after "&". Values are written with String.valueOf.
     */
    public static String parseMap2URL(String url, Map<String, ?> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * Opens url in the device's browser; without a browser only a log line is written.
     */
    public static void openBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "openBrowser no browser for " + url);
        }
    }
}
