package com.lanrato.riversdk.games37.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

import com.lanrato.riversdk.common.utils.CommonUtils;

/**
 * A dialog showing a layout; its owner wires the layout's views in ICustomDialog.showWindowDetail
 * and may take key presses first in ICustomDialog.onKeyDown.
 */
public class CustomDialog extends Dialog {

    private ICustomDialog mCustomDialog;

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showDialog(int layoutId, ICustomDialog customDialog) {
        mCustomDialog = customDialog;
        setContentView(layoutId);
        customDialog.showWindowDetail(getWindow());
        show();
    }

    public void dismissDialog() {
        CommonUtils.dismissWithCheck(this);
    }

    /**
     * A key the owner handles (its onKeyDown returns true) goes no further.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mCustomDialog != null && mCustomDialog.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface ICustomDialog {
        void showWindowDetail(Window window);

        boolean onKeyDown(int keyCode, KeyEvent event);
    }
}
