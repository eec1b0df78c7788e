// Stand-in for Facebook sharing (com.facebook.share.ShareDialog): no Facebook app; a link share answers at once.
package com.facebook.share;

import android.app.Activity;
import android.net.Uri;

import java.util.UUID;

public class ShareDialog {

    public interface Callback {
        void onSuccess(String postId);

        void onError(String error);
    }

    /**
     * Shares link: an absolute http(s) link answers onSuccess with a new post id, anything else
     * onError.
     */
    public static void share(Activity activity, String link, Callback cb) {
        Uri uri = Uri.parse(link);
        if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && uri.getHost() != null && !uri.getHost().isEmpty()) {
            cb.onSuccess(UUID.randomUUID().toString());
        } else {
            cb.onError("Invalid link: " + link);
        }
    }
}
