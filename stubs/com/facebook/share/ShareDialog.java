// Stand-in for Facebook sharing (com.facebook.share.ShareDialog): no Facebook app; a link share fetches the link for its preview, as Facebook does, and posts nothing.
package com.facebook.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class ShareDialog {

    public interface Callback {
        void onSuccess(String postId);

        void onError(String error);
    }

    /**
     * Shares link: a link that answers HTTP 200 gives onSuccess with a new post id, anything else
     * onError; the answer comes on the main thread.
     */
    public static void share(Activity activity, final String link, final Callback cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                    connection.setConnectTimeout(10000);
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    error = code == HttpURLConnection.HTTP_OK ? null : "Link answered HTTP " + code;
                } catch (Exception e) {
                    error = "Link can't be shared: " + e;
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            cb.onSuccess(UUID.randomUUID().toString());
                        } else {
                            cb.onError(failure);
                        }
                    }
                });
            }
        }).start();
    }
}
