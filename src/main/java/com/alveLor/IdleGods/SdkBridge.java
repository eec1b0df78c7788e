/*
 * Routes lifecycle events and game commands to SDK workers held in a map keyed by SDK type string,
 * inside a lazily created shared instance. The constructor registers one worker for each of the
 * two type constants, and sdkInit calls init then onCreate on each of them. doSomething turns a
 * JSON string into an SdkCommand and hands it to the worker for its type. Each forwarding method
 * looks up the worker and returns quietly when none is registered for that type.
 */
package com.alveLor.IdleGods;

import android.content.Intent;
import android.content.res.AssetManager;
import android.view.KeyEvent;

import com.android.volley.RequestQueue;
import com.alveLor.IdleGods.firebase.FirebaseAnalyticsManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBridge {

    public static final String SDKTYPE_37 = "SDKTYPE_37";
    public static final String SDKTYPE_GETUI = "SDKTYPE_GETUI";
    public Boolean bInit = false;
    private static SdkBridge _ins;
    private HashMap<String, SdkWorker> _sdkWorkers = new HashMap<String, SdkWorker>();
    RequestQueue REQUEST_QUEUE;

    public SdkBridge() {
        _sdkWorkers.put(SDKTYPE_37, new Sdk37Worker());
        _sdkWorkers.put(SDKTYPE_GETUI, new SdkGetUiWorker());
    }

    public static SdkBridge getInstance() {
        if(null == _ins) {
            _ins = new SdkBridge();
        }

        return _ins;
    }

    public void sdkInit(){

        // Each worker gets init immediately followed by onCreate before the next worker starts;
        // HashMap iteration fixes no order between workers.
        Iterator<String> sdkIte = _sdkWorkers.keySet().iterator();
        while (sdkIte.hasNext()) {
            SdkWorker work = _sdkWorkers.get(sdkIte.next());
            work.init();
            work.onCreate();
        }
    }

    /**
     * For example, type SDKTYPE_37 with {"CommandType":"COMMANDTYPE_PAY"} reaches the worker
     * registered for SDKTYPE_37, with sCommandType set to COMMANDTYPE_PAY and the whole object as
     * oData.
     */
    public void doSomething(String sSdkType, String sParam)
    {
        SdkCommand command = resolveJsonParam(sSdkType, sParam);
        doCommand(command);
    }

    private void doCommand(SdkCommand command)
    {
        // An unregistered type finds no worker, and the command is dropped.
        SdkWorker worker = getWorker(command.sSdkType);
        if (null == worker)
        {
            return;
        }

        worker.doCommand(command);
    }

    private SdkWorker getWorker(String sSdkType)
    {
        return _sdkWorkers.get(sSdkType);
    }

    private SdkCommand resolveJsonParam(String sSdkType, String sParam)
    {
        SdkCommand command = new SdkCommand();
        JSONObject jObj = new JSONObject();

        try
        {
            // The three fields are set only after CommandType is read, so malformed JSON or a
            // missing CommandType returns the command with none of them assigned here.
            jObj = new JSONObject(sParam);
            String sCommand = jObj.getString("CommandType");

            command.sSdkType = sSdkType;
            command.sCommandType = sCommand;
            command.oData = jObj;
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return command;
    }

    public void onStart(String sSdkType)
    {
        //发送onStart事件
        // The analytics event is logged even when no worker matches the type.
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnStart", "");

        SdkWorker worker = getWorker(sSdkType);
        if (null == worker)
        {
            return;
        }

        worker.onStart();
    }

    public void onRestart(String sSdkType)
    {
        //发送onRestart事件
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnRestart", "");

        SdkWorker worker = getWorker(sSdkType);
        if (null == worker)
        {
            return;
        }

        worker.onRestart();
    }

    public void onResume(String sSdkType)
    {
        //发送onResume事件
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnResume", "");

        SdkWorker worker = getWorker(sSdkType);
        if (null == worker)
        {
            return;
        }

        worker.onResume();
    }

    public void onPause(String sSdkType)
    {
        //发送onPause事件
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnPause", "");

        SdkWorker worker = getWorker(sSdkType);
        if (null == worker)
        {
            return;
        }

        worker.onPause();
    }
    public void onStop(String sSdkType)
    {
        //发送onStop事件
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnStop", "");

        SdkWorker worker = getWorker(sSdkType);
        if (null == worker)
        {
            return;
        }

        worker.onStop();
    }

    public void onDestroy(String sSdkType)
    {
        //发送OnDestroy事件
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnDestroy", "");

        SdkWorker worker = getWorker(sSdkType);
        if (null == worker)
        {
            return;
        }

        worker.onDestroy();
    }

    /**
     * Unlike the lifecycle forwards above, this method and onNewIntent log no analytics event.
     */
    public void onActivityResult(String sSdkType, int requestCode, int resultCode, Intent data)
    {
        SdkWorker worker = getWorker(sSdkType);
        if (null == worker)
        {
            return;
        }

        worker.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(String sSdkType, Intent intent)
    {
        SdkWorker worker = getWorker(sSdkType);
        if (null == worker)
        {
            return;
        }

        worker.onNewIntent(intent);
    }

    public SdkWorker getSdk(String sSdkType) {
        return _sdkWorkers.get(sSdkType);
    }

    public void onKeyDown(String sSdkType, int keyCode, KeyEvent event) {
        // Only the back key is forwarded; other keys are ignored here.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SdkWorker worker = getWorker(sSdkType);
            if (null == worker)
            {
                return;
            }

            worker.onKeyDown(keyCode, event);
        }
    }

    /**
     * Looks for an exact match among the top-level asset names only, after trimming the argument,
     * so " android_config " matches the android_config asset. Subfolders are not searched, and a
     * listing failure returns false.
     */
    public static boolean bAssetsFile(String sApkFile) {

        // Needs MainActivity's shared instance to be set.
        AssetManager manager = MainActivity.getInstance().getAssets();
        try {
            String[] fileList = manager.list("");
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].equals(sApkFile.trim()))
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

}
