/*
 * A two-button prompt answers through onConfirm or onCancel.
 */
package com.lanrato.riversdk.core.callback;

public interface OnBtnClickListener {
    void onConfirm();

    void onCancel();
}
