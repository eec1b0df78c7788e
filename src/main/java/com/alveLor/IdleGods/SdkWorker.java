/*
 * Base class for SDK workers: every hook has an empty body, so a subclass overrides only the
 * events and commands it handles. SdkBridge calls these hooks on the worker registered under the
 * requested SDK type, and the string constants give shared names for types and commands.
 */
package com.alveLor.IdleGods;

import android.content.Intent;
import android.view.KeyEvent;

public class SdkWorker {

    /**
     * Each constant's value equals its own identifier, so COMMANDTYPE_PAY is the string
     * "COMMANDTYPE_PAY" and can be compared directly with command text.
     */
    public final static String FACEBOOK_TYPE = "FACEBOOK_TYPE";
    public final static String TWITTER_TYPE  = "TWITTER_TYPE";
    public final static String GOOGLE_TYPE  = "GOOGLE_TYPE";
    public final static String HUAWEI_TYPE  = "HUAWEI_TYPE";
    public final static String SHARE_TYPE_WECHAT = "SHARE_TYPE_WECHAT";
    public final static String COMMANDTYPE_LOGEVENT = "COMMANDTYPE_LOGEVENT";
    public final static String COMMANDTYPE_REQUEST_SDK_LOGIN = "COMMANDTYPE_REQUEST_SDK_LOGIN";
    public final static String COMMANDTYPE_LOGIN = "COMMANDTYPE_LOGIN";
    public final static String COMMANDTYPE_SDK_LOGIN_DATA = "COMMANDTYPE_SDK_LOGIN_DATA";
    public final static String COMMANDTYPE_LOGOUT = "COMMANDTYPE_LOGOUT";
    public final static String COMMANDTYPE_SHARE = "COMMANDTYPE_SHARE";
    public final static String COMMANDTYPE_PAY = "COMMANDTYPE_PAY";
    public final static String COMMANDTYPE_CREATE = "COMMANDTYPE_CREATE";
    public final static String COMMANDTYPE_SWITCH_ACCOUNT = "COMMANDTYPE_SWITCH_ACCOUNT";
    public final static String COMMANDTYPE_FAQ = "COMMANDTYPE_FAQ";
    public final static String COMMANDTYPE_SDKLOGIN = "COMMANDTYPE_SDKLOGIN";
    public final static String COMMANDTYPE_SUBINFON = "COMMANDTYPE_SUBINFON";
    public final static String COMMANDTYPE_ACCOUNT_PLATFORM = "COMMANDTYPE_ACCOUNT_PLATFORM";
    public final static String COMMANDTYPE_BIND_ACCOUNT = "COMMANDTYPE_BIND_ACCOUNT";
    public final static String COMMANDTYPE_UNBIND_ACCOUNT = "COMMANDTYPE_UNBIND_ACCOUNT";
    public final static String COMMANDTYPE_OPENUPDATEURL = "COMMANDTYPE_OPENUPDATEURL";
    public final static String COMMANDTYPE_UPGRADE = "COMMANDTYPE_UPGRADE";
    public final static String COMMANDTYPE_OD = "COMMANDTYPE_OD";
    public final static String COMMANDTYPE_TRANSLATE = "COMMANDTYPE_TRANSLATE";
    public final static String COMMANDTYPE_INIT_FINISH = "COMMANDTYPE_INIT_FINISH";

    /**
     * SdkBridge.sdkInit calls init and then onCreate once for each registered worker when the
     * activity is created.
     */
    public void init(){

    }

    public void onCreate() {

    }

    /**
     * MainActivity forwards these lifecycle hooks through SdkBridge after its own super call, and
     * only with SDKTYPE_37, so only that worker receives them.
     */
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Receives commands parsed by SdkBridge.doSomething; oData holds the whole JSON object,
     * CommandType included.
     */
    public void doCommand(SdkCommand command) {
    }

    /**
     * Called only for the back key, after MainActivity has already decided to consume the event.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
    }
}
