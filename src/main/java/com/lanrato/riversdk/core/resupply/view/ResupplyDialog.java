package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;

/**
 * The resupply prompt: a text and one or two buttons. The setters only keep their values; the
 * views are filled in onCreate, when show() builds the dialog. Each button dismisses the dialog
 * first and then tells the listener.
 */
public class ResupplyDialog extends Dialog {
    private final Activity mActivity;
    private int mContentRes;
    private int mConfirmRes;
    private int mCancelRes = -1;
    private OnBtnClickListener mListener;

    public ResupplyDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * false: neither the back key nor a touch outside closes the dialog.
     */
    public ResupplyDialog setCanceled(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ResupplyDialog setContent(int stringRes) {
        mContentRes = stringRes;
        return this;
    }

    /**
     * cancelRes -1 shows the confirm button only.
     */
    public ResupplyDialog setClickListener(int confirmRes, int cancelRes, OnBtnClickListener listener) {
        mConfirmRes = confirmRes;
        mCancelRes = cancelRes;
        mListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(mActivity, "r1_sdk_resupply_dialog"));

        TextView content = findViewById(ResourceUtils.getResourceId(mActivity, "r1_resupply_content"));
        content.setText(mContentRes);

        Button confirm = findViewById(ResourceUtils.getResourceId(mActivity, "r1_resupply_confirm"));
        confirm.setText(mConfirmRes);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });

        Button cancel = findViewById(ResourceUtils.getResourceId(mActivity, "r1_resupply_cancel"));
        if (mCancelRes == -1) {
            cancel.setVisibility(View.GONE);
            return;
        }
        cancel.setText(mCancelRes);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }
}
