/*
 * Sends form-encoded POSTs and reads a JSON object back. The NetCallback form wraps its callback
 * into a ResultCallback and calls the other form. That form can show a loading dialog, runs post
 * on a new thread, then posts back to the main thread. There the dialog is dismissed and deliver
 * picks onSuccess, onFailure or onError. The loading dialog is shared between the two main-thread
 * steps through a one-slot array.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POSTs to the SDK's server. Each request runs on its own thread; its answer comes on the main
 * thread: onSuccess with the whole answer when its "result" is 1, onFailure with the server's result
 * and msg otherwise, onError when no readable answer came.
 */
public class DoRequestUtil {
    public static final String TAG = "DoRequestUtil";
    /**
     * The code onError gets whenever post threw, whether the network failed or the body was not
     * JSON.
     */
    public static final int NETWORK_ERROR = 10001;
    public static final String NETWORK_ERROR_MSG = "Network error, please try again later";
    /**
     * Used for connecting and for each read separately, so a whole request can take longer than
     * ten seconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private static DoRequestUtil instance;
    /**
     * Bound to the main looper; the loading dialog and every answer go through it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DoRequestUtil getInstance() {
        if (instance == null) {
            instance = new DoRequestUtil();
        }
        return instance;
    }

    /**
     * As the ResultCallback form; callbackError gets the server's msg or the network error msg.
     */
    public void doPostRequest(Context context, String url, Map<String, String> params, boolean showLoading, final NetCallback<JSONObject> callback) {
        // The codes are dropped: NetCallback gets only a message. For no answer at all, that
        // message is NETWORK_ERROR_MSG.
        doPostRequest(context, url, params, showLoading, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                callback.callbackSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.callbackError(msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.callbackError(msg);
            }
        });
    }

    /**
     * May be called from any thread. With showLoading and a valid Activity as context, a loading
     * dialog is shown on the main thread until just before the answer is delivered.
     */
    public void doPostRequest(Context context, final String url, final Map<String, String> params, boolean showLoading, final ResultCallback<JSONObject> callback) {
        // The runnables need a final holder that the show step writes and the answer step reads.
        // Both run on the main thread, so they don't race.
        final ProgressDialog[] loading = new ProgressDialog[1];
        // Without showLoading or an Activity, loading[0] stays null, and dismissWithCheck skips
        // it.
        if (showLoading && context instanceof Activity) {
            final Activity activity = (Activity) context;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The activity may have finished before this runs; then no dialog is shown.
                    if (CommonUtils.isValidActivity(activity)) {
                        // Indeterminate and not cancelable, so the user can't close it before the
                        // answer comes.
                        loading[0] = ProgressDialog.show(activity, null, "Loading...", true, false);
                    }
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on an IOException or JSONException, which deliver turns into onError
                // with NETWORK_ERROR.
                JSONObject answer = null;
                try {
                    answer = post(url, params);
                } catch (IOException | JSONException e) {
                    LogHelper.e(TAG, "doPostRequest " + url + " failed: " + e);
                }
                // The inner runnable needs a final copy of the answer.
                final JSONObject result = answer;
                // Posted after the dialog's show, so the dialog is up (or skipped) before this runs.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the callback runs, so a callback that
                        // opens new UI finds the dialog gone.
                        CommonUtils.dismissWithCheck(loading[0]);
                        deliver(result, callback);
                    }
                });
            }
        }, TAG).start();
    }

    private static void deliver(JSONObject answer, ResultCallback<JSONObject> callback) {
        if (answer == null) {
            callback.onError(NETWORK_ERROR, NETWORK_ERROR_MSG);
        } else if (answer.optInt("result") == 1) {
            callback.onSuccess(1, answer);
        } else {
            callback.onFailure(answer.optInt("result"), answer.optString("msg"));
        }
    }

    private static JSONObject post(String url, Map<String, String> params) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty value, not as the text "null".
            String value = entry.getValue() == null ? "" : entry.getValue();
            // "&" only goes between pairs. For example, the pairs a = "1 2" and b = null become
            // "a=1+2&b=", in the map's own order.
            form.append(form.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, even another 2xx, becomes an IOException and so onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The whole body is decoded as UTF-8; a body that is not a JSON object throws
            // JSONException, which ends in onError.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs on success and on every thrown path, so the connection is always let go.
            connection.disconnect();
        }
    }
}
