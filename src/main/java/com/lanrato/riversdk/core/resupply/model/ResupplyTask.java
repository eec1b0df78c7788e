/*
 * One purchase's re-supply cycle: execute binds the activity, pool, queue and optional callback,
 * then submits a reusable Runnable that counts the attempt, marks the purchase info as retried and
 * posts its request. On success the task deletes the saved purchase file, releases its state,
 * leaves the queue and notifies the callback. On failure it re-queues and resubmits itself until
 * MAX_RESUPPLY_TIME attempts are made, then saves the purchase to file, releases its state and
 * reports the error. A released task has null state, so the getters fall back to 0 or false.
 */
package com.lanrato.riversdk.core.resupply.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.manager.QueueManager;
import com.lanrato.riversdk.core.resupply.manager.ThreadPoolManager;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ResupplyTask {
    //游戏内补单
    public static final int    REINGAME         = 1;
    //购买后立即补单
    public static final int    PURCHASE         = 2;

    //最大补单次数
    public static final int    MAX_RESUPPLY_TIME= 3;

    private AtomicInteger mSupplyTimes  = new AtomicInteger(0);       //任务补单次数
    private AtomicBoolean mIsRunning      = new AtomicBoolean(false); //任务是否正在运行
    private AtomicBoolean mIsSuccess      = new AtomicBoolean(false); //任务是否已经立即完成

    /**
     * The constructor overwrites this default; PURCHASE tasks show loading during the request,
     * REINGAME tasks do not.
     */
    private int mRunPos = PURCHASE;               //任务添加的来源位置REINGAME，PURCHASE
    private Runnable mTask=null;                  //任务
    private ResupplyPurchaseInfo mPurchaseInfo;   //任务对应的参数信息
    private ThreadPoolManager mThreadPoolManager=null;  //线程池
    private QueueManager mQueueManager=null;          //任务队列
    private Activity mActivity;
    private ResupplyCallback<JSONObject> mCallback;

    public static final String TAG="ResupplyTask";

    public ResupplyTask(int pos,ResupplyPurchaseInfo purchaseInfo){
        mRunPos=pos;
        mPurchaseInfo=purchaseInfo;
    }

    public void execute(Activity activity, ThreadPoolManager mThreadPoolManager, QueueManager mQueueManager){
        execute(activity,mThreadPoolManager,mQueueManager,null);
    }

    public void execute(Activity activity, ThreadPoolManager mThreadPoolManager, QueueManager mQueueManager, ResupplyCallback<JSONObject> callback) {
        // With an invalid activity or a null pool or queue, nothing is bound or run and no
        // callback ever fires.
        if(CommonUtils.isValidActivity(activity) && mThreadPoolManager!=null
                && mQueueManager!=null){
            LogHelper.i(TAG,"execute task isSuccess = "+isSuccess()+" times = "+getSupplyTimes());
            mActivity=activity;
            mCallback = callback;
            this.mThreadPoolManager=mThreadPoolManager;
            this.mQueueManager=mQueueManager;
            runTask();
        }
    }

    private void runTask() {
        // The Runnable is built once and reused for every retry, so the counters it updates carry
        // over between attempts.
        if(mTask==null){
            mTask=new Runnable() {
                @Override
                public void run() {
                    if (mIsRunning != null) {
                        mIsRunning.set(true);
                    }
                    if(mSupplyTimes != null){
                        mSupplyTimes.getAndIncrement();
                    }
                    if(mPurchaseInfo!=null){
                        mPurchaseInfo.setRetry();
                    }
                    doRequest();
                }
            };
        }
        mThreadPoolManager.runTask(this);
    }

    /**
     * 请求补单接口
     * */
    private void doRequest() {
        // Without a URL or request entity no request is sent and neither afterExecute path runs,
        // so the task never reports back and stays marked as running.
        if(mPurchaseInfo!=null && StringVerifyUtil.isNotEmpty(mPurchaseInfo.getUrl()) && mPurchaseInfo.getPurchaseRequestEntity()!=null){
            //游戏内补单不显示loading界面，购买定单补单显示loading界面
            boolean showloading=getRunPosition()==PURCHASE;
            NetCallback<JSONObject> callback=new NetCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject o) {
                    if (mIsSuccess != null) {
                        mIsSuccess.set(true);
                    }
                    if (mIsRunning != null) {
                        mIsRunning.set(false);
                    }
                    LogHelper.d(TAG,"doRequest callbackSuccess result = "+(o==null?"":o.toString()));
                    afterExecuteSuccess(o);
                }

                @Override
                public void callbackError(String error) {
                    if (mIsSuccess != null) {
                        mIsSuccess.set(false);
                    }
                    if (mIsRunning != null) {
                        mIsRunning.set(false);
                    }
                    LogHelper.d(TAG,"doRequest callbackError error = "+error);
                    afterExecuteFailure(error);
                }
            };
            // The retry value sent is whatever getRetryTime returns after the setRetry call made
            // just before this request.
            mPurchaseInfo.getPurchaseRequestEntity().put("retry", String.valueOf(mPurchaseInfo.getRetryTime()));
            DoRequestUtil.getInstance().doPostRequest(mActivity, mPurchaseInfo.getUrl(), mPurchaseInfo.getPurchaseRequestEntity(), showloading, callback);
        }
    }

    /**
     * 游戏内补单任务执行完成后继续下一次补单
     * */
    private void loop(){
        // A REINGAME task with work still queued reruns execute on this same task with no
        // callback; every other case releases its state.
        if(getRunPosition()==REINGAME){
            if(mQueueManager!=null && mQueueManager.getQueueSize()>0 && mThreadPoolManager!=null){
                execute(mActivity, mThreadPoolManager, mQueueManager);
                return;
            }
        }
        destory();
    }

    /**
     * 请求接口成功后续操作
     * */
    private void afterExecuteSuccess(JSONObject result) {
        // The file name is read before destory, which nulls mPurchaseInfo.
        PurchaseFileUtils.deleteFile(mActivity.getApplicationContext(),getPurchaseInfo().getFileName());
        destory();
        mQueueManager.remove(this);
        if(mCallback!=null){
            mCallback.onResupplySuccess(result);
        }
    }

    /**
     * 请求接口失败后续操作
     * */
    private void afterExecuteFailure(String error) {
        // Worked example: the first run makes the count 1, and a failure re-queues and reruns; the
        // second run makes it 2 and reruns; the third makes it 3, equal to MAX_RESUPPLY_TIME, so
        // the task gives up after three requests.
        if (getSupplyTimes() == MAX_RESUPPLY_TIME) {
            // Keeps the purchase on file after the last attempt, where the manager's init can load
            // it again.
            PurchaseFileUtils.saveDataInFile(mActivity.getApplicationContext(), getPurchaseInfo());
            destory();
            mQueueManager.remove(this);
            if(mCallback!=null){
                mCallback.onResupplyFailure(error);
            }
        } else {
            // The task is added back to the queue before resubmitting, and the callback is left in
            // place so it still fires on the final outcome.
            mQueueManager.add(this);
            runTask();
        }
    }

    public Runnable getTask() {
        return mTask;
    }

    public int getSupplyTimes() {
        if(mSupplyTimes==null){
            return 0;
        }
        return mSupplyTimes.get();
    }

    public boolean isRunning() {
        if(mIsRunning==null){
            return false;
        }
        return mIsRunning.get();
    }

    public boolean isSuccess() {
        if(mIsSuccess==null){
            return false;
        }
        return mIsSuccess.get();
    }

    public int getRunPosition() {
        return mRunPos;
    }

    public ResupplyPurchaseInfo getPurchaseInfo() {
        return mPurchaseInfo;
    }

    /**
     * Nulls the Runnable, the purchase info and the counters; the null checks in run, in the
     * callbacks and in the getters guard against a task released this way.
     */
    public void destory(){
        mTask=null;
        mPurchaseInfo=null;
        mSupplyTimes=null;
        mIsSuccess = null;
        mIsRunning = null;
    }
}
