/*
 * Base for Huawei purchase screens. It relays every activity lifecycle callback and activity
 * result to an attached HuaweiPurchasePresenter, skips each one while mPresenter is null, and lets
 * callers hide or show the view.
 */
package com.lanrato.riversdk.core.purchase.huawei.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.core.purchase.huawei.presenter.HuaweiPurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

public abstract class HuaweiPurchaseView extends IView {
    public static final String PURCHASEINFO= "PURCHASEINFO";

    //对应的Presenter
    protected HuaweiPurchasePresenter mPresenter;

    public HuaweiPurchaseView(Activity context, Bundle data) {
        super(context, data);
    }

    public  void hide(){
        // INVISIBLE rather than GONE, so the view keeps its layout space while hidden.
        setVisibility(View.INVISIBLE);
    }

    public void show(){
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Activity context) {
        if(mPresenter!=null){
            mPresenter.onCreate(context);
        }
    }

    @Override
    public void onStart(Activity context) {
        if(mPresenter!=null){
            mPresenter.onStart(context);
        }
    }

    @Override
    public void onResume(Activity context) {
        if(mPresenter!=null){
            mPresenter.onResume(context);
        }
    }

    @Override
    public void onPause(Activity context) {
        if(mPresenter!=null){
            mPresenter.onPause(context);
        }
    }

    @Override
    public void onStop(Activity context) {
        if(mPresenter!=null){
            mPresenter.onStop(context);
        }
    }

    @Override
    public void onDestroy(Activity context) {
        if(mPresenter!=null){
            mPresenter.onDestroy(context);
        }
    }

    @Override
    public void onRestart(Activity context) {
        if(mPresenter!=null){
            mPresenter.onRestart(context);
        }
    }

    @Override
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if(mPresenter!=null){
            mPresenter.onActivityResult(activity,requestCode,resultCode,data);
        }
    }
}
