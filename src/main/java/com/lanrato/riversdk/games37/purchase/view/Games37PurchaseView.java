package com.lanrato.riversdk.games37.purchase.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrato.riversdk.core.purchase.huawei.view.HuaweiPurchaseView;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.games37.purchase.presenter.Games37PurchasePresenter;

/**
 * The Google Play purchase screen: a dimmed full-screen layer that says which product is being
 * bought and keeps touches from the game until the purchase ends. Games37PurchasePresenter does
 * the work.
 */
public class Games37PurchaseView extends HuaweiPurchaseView {

    public Games37PurchaseView(Activity context, Bundle data) {
        super(context, data);
        PurchaseInfo purchaseInfo = (PurchaseInfo) data.getSerializable(PURCHASEINFO);

        setBackgroundColor(0x99000000);
        setClickable(true);
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText("Purchasing " + purchaseInfo.getProductId() + "\u2026");
        addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mPresenter = new Games37PurchasePresenter(this, purchaseInfo);
    }
}
