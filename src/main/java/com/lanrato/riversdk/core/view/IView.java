package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * An SDK screen shown as a view over the game's activity. It is built with (Activity, Bundle), so
 * it can be created by class name; the host hands its own lifecycle events on to it.
 */
public abstract class IView extends FrameLayout {

    public IView(Activity context, Bundle data) {
        super(context);
    }

    public abstract void onCreate(Activity context);

    public abstract void onStart(Activity context);

    public abstract void onResume(Activity context);

    public abstract void onPause(Activity context);

    public abstract void onStop(Activity context);

    public abstract void onDestroy(Activity context);

    public abstract void onRestart(Activity context);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
