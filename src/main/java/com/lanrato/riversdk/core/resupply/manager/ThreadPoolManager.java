/*
 * Runs re-supply task runnables on a fixed pool of MAX_THREAD_NUM threads, so at most three
 * requests run at once and further submissions wait in the pool's queue; after destory, the next
 * runTask builds a fresh pool.
 */
package com.lanrato.riversdk.core.resupply.manager;

import com.lanrato.riversdk.core.resupply.model.ResupplyTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    public static final String TAG         = "ThreadPoolManager";
    public static final int    MAX_THREAD_NUM = 3;
    private             ExecutorService mNewFixedThreadPool = null;
    private boolean mIsShutDown=false;

    public ThreadPoolManager(){
        mNewFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }

    public void runTask(ResupplyTask mTask) {
        // A task whose runnable is null, such as one already released by ResupplyTask.destory, is
        // skipped.
        if(mTask!=null && mTask.getTask()!=null){
            if(mIsShutDown){
                mNewFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
                mIsShutDown=false;
            }
            if (mNewFixedThreadPool != null && !mNewFixedThreadPool.isTerminated() && !mNewFixedThreadPool.isShutdown()) {
                mNewFixedThreadPool.submit(mTask.getTask());
            }
        }
    }

    public void destory(){
        mIsShutDown=true;
        if(mNewFixedThreadPool!=null){
            // shutdownNow attempts to interrupt running tasks and discards queued ones without
            // running them.
            mNewFixedThreadPool.shutdownNow();
        }
        mNewFixedThreadPool=null;
    }
}
