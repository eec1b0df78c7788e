package com.alveLor.IdleGods.tools;

import android.content.Intent;
import android.net.Uri;

import com.alveLor.IdleGods.MainActivity;

public class GameTools {

    /**
     * Opens url in the browser from the current MainActivity.
     */
    public static void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity.getInstance().startActivity(intent);
    }
}
