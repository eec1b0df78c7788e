/*
 * Drives order re-supply: tasks wrapping ResupplyPurchaseInfo records are queued in a shared
 * QueueManager, then popped and run on a shared ThreadPoolManager, and their outcomes are relayed
 * through dialogs and an optional OnContactServiceAction. In one flow, init reloads purchases
 * saved on disk as REINGAME tasks, and showReInGameResupplyDialog runs them on confirm. In the
 * other, showPurchaseResupplyDialog stages a single PURCHASE task, saves it to file and runs it on
 * confirm. A final purchase failure opens a contact-service dialog whose buttons report through
 * the stored action, or finish the activity when none is set. Each dialog is built inside
 * runOnUiThread.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

import java.util.List;

import org.json.JSONObject;

public class ResupplyManager {
    public static final String TAG = "ResupplyManager";
    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed instance to
     * other threads.
     */
    private static volatile ResupplyManager instance;
    private QueueManager mQueueManager =new QueueManager();
    private ThreadPoolManager mThreadPoolManager =new ThreadPoolManager();
    /**
     * One slot shared by every flow; each showPurchaseResupplyDialog call overwrites it, so
     * success, cancel, failure and contact-service events go to the most recent caller's action.
     */
    private OnContactServiceAction<JSONObject> mAction;

    private ResupplyManager(){}

    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context){
        // Locks the same monitor as the synchronized insertResupplyInfo, so reloading saved
        // purchases and inserting a new one cannot interleave.
        synchronized (this){
            List<ResupplyPurchaseInfo> mPurchaseInfos = PurchaseFileUtils.getAllPurchaseInfo(context);
            // Each saved record becomes a REINGAME task appended at the back; with no saved
            // records nothing is queued and the in-game dialog never appears.
            if(mPurchaseInfos != null && mPurchaseInfos.size()>0){
                for(ResupplyPurchaseInfo mPurchaseInfo : mPurchaseInfos){
                    ResupplyTask mTask=new ResupplyTask(ResupplyTask.REINGAME,mPurchaseInfo);
                    mQueueManager.add(mTask);
                }
            }
        }
    }

    private synchronized void insertResupplyInfo(Context context,ResupplyPurchaseInfo mPurchaseInfo){
        if(mPurchaseInfo != null && mQueueManager!=null){
            // Index 0 puts the purchase ahead of anything else queued, and it is also saved to the
            // same file store init reads, until a successful request deletes it.
            ResupplyTask mTask = new ResupplyTask(ResupplyTask.PURCHASE,mPurchaseInfo);
            mQueueManager.insert(mTask,0);
            writePurchaseInfoInFile(context.getApplicationContext(),mPurchaseInfo);
        }
    }

    public void writePurchaseInfoInFile(Context context,ResupplyPurchaseInfo mPurchaseInfo){
        PurchaseFileUtils.saveDataInFile(context.getApplicationContext(), mPurchaseInfo);
    }

    /**
     * 显示弹窗
     * */
    public void showReInGameResupplyDialog(final Activity activity){
        // Invalid activities are ignored silently, and unlike the purchase flow, exceptions here
        // are only printed, with no action notified.
        if(CommonUtils.isValidActivity(activity)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        showReInGameDialog(activity);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 展示补单提示弹窗
     * */
    private void showReInGameDialog(final Activity activity){
        // Shows nothing when the queue is empty; the cancel handler is empty, so only confirm
        // acts, and it runs every queued task.
        if(mQueueManager != null && mQueueManager.getQueueSize()>0 && CommonUtils.isValidActivity(activity)){
            LogHelper.e(TAG,"show dialog");
            new ResupplyDialog(activity).setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity,"r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, new OnBtnClickListener() {
                        @Override
                        public void onConfirm() {
                            doReInGameResupply(activity);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
        }
    }

    /**
     * 游戏内补单逻辑
     * */
    private void doReInGameResupply(Activity activity){
        if(mThreadPoolManager!=null && mQueueManager!=null){
            // Keeps popping until getQueueSize reports zero, handing each task to the pool from
            // the UI thread; the three-argument execute passes no callback, so in-game re-supply
            // results are not reported here.
            while (mQueueManager.getQueueSize()>0){
                LogHelper.i(TAG,"doReInGameResupply queue size = "+mQueueManager.getQueueSize());
                mQueueManager.pop().execute(activity,mThreadPoolManager,mQueueManager);
            }
        }
    }

    /**
     * 显示购买补单弹窗
     * */
    public void showPurchaseResupplyDialog(final Activity activity, final ResupplyPurchaseInfo purchaseInfo, OnContactServiceAction<JSONObject> action){
        // Stored before the validity check, so even when the activity is invalid and nothing is
        // shown, this action replaces the previous one.
        mAction = action;
        if(CommonUtils.isValidActivity(activity)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        showPurchaseDialog(activity,purchaseInfo);
                    }catch (Exception e){
                        e.printStackTrace();
                        if(mAction != null){
                            // An exception while building the dialog is reported to the action as
                            // a failure carrying the exception message.
                            mAction.onResupplyFailure(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * 展示补单提示弹窗
     * */
    private void showPurchaseDialog(final Activity activity,ResupplyPurchaseInfo purchaseInfo){
        // Clearing first makes the purchase task the only one queued when confirm drains the
        // queue.
        mQueueManager.clear();
        insertResupplyInfo(activity, purchaseInfo);
        if(CommonUtils.isValidActivity(activity)){
            new ResupplyDialog(activity).setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity,"r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, new OnBtnClickListener() {
                        @Override
                        public void onConfirm() {
                            doPurchaseResupply(activity);
                        }

                        @Override
                        public void onCancel() {
                            if(mAction != null){
                                // Cancelling before any request is sent only notifies the action;
                                // the task stays queued and its file stays saved.
                                mAction.onResupplyCancel();
                            }
                        }
                    }).show();
        }
    }

    /**
     * 购买补单逻辑
     * */
    private void doPurchaseResupply(final Activity activity){
        if(mThreadPoolManager!=null && mQueueManager!=null){
            while (mQueueManager.getQueueSize()>0){
                LogHelper.i(TAG,"doPurchaseResupply queue size = "+mQueueManager.getQueueSize());
                // Every popped task gets this same callback, and its failure branch goes through
                // showRemindDialog, which posts the contact-service dialog to the UI thread.
                mQueueManager.pop().execute(activity, mThreadPoolManager, mQueueManager, new ResupplyCallback<JSONObject>() {
                    @Override
                    public void onResupplySuccess(JSONObject result) {
                        if(mAction!=null){
                            mAction.onResupplySuccess(result);
                        }else if(activity!=null){
                            activity.finish();
                        }
                    }

                    @Override
                    public void onResupplyFailure(String error) {
                        // Reached only after the task has used all MAX_RESUPPLY_TIME attempts;
                        // earlier failures retry inside ResupplyTask without calling back.
                        showRemindDialog(activity, error);
                    }

                    @Override
                    public void onResupplyCancel() {
                        if(mAction!=null){
                            mAction.onResupplyCancel();
                        }else if(activity!=null){
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * 显示联系客服弹窗
     * */
    public void showRemindDialog(final Activity activity, final String error){
        if(CommonUtils.isValidActivity(activity)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        showRemind(activity,error);
                    }catch (Exception e){
                        e.printStackTrace();
                        if(mAction != null){
                            // If showing the remind dialog throws, the original error, not the
                            // exception message, goes to the action.
                            mAction.onResupplyFailure(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * 展示联系客服提示弹窗
     * */
    private void showRemind(final Activity activity,final String error){
        if(CommonUtils.isValidActivity(activity)){
            new ResupplyDialog(activity).setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity,"r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"), ResourceUtils.getStringId(activity, "r1_sdk_retry_later"), new OnBtnClickListener() {
                        @Override
                        public void onConfirm() {
                            if(mAction != null){
                                mAction.onContactService();
                            }else if(activity!=null){
                                activity.finish();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if(mAction!=null){
                                mAction.onResupplyFailure(error);
                            }else if(activity!=null){
                                activity.finish();
                            }
                        }
                    }).show();
        }
    }
}
