/*
 * Bridges game commands to an account and payment SDK (RiverSDKApi) and sends results back into
 * the LayaAir script engine. doCommand receives each SdkCommand, logs its type to Firebase and
 * dispatches on its type string. Most handlers read fields from the command's oData JSON, call an
 * SDK method, and answer later from the SDK callback. Replies are JSON strings passed through
 * platformToGame, which runs them as a script call only after the game core has sent
 * COMMANDTYPE_INIT_FINISH. loginSuccess caches login credentials and bind state in fields for
 * reuse when the login data is pushed, and init must run first because it creates the SDK object
 * that the other calls use.
 */
package com.alveLor.IdleGods;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.alveLor.IdleGods.firebase.FirebaseAnalyticsManager;
import com.alveLor.IdleGods.tools.GameTools;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the SdkWorker hooks for commands, SDK start-up, activity lifecycle and key events;
 * every reply to the game leaves through platformToGame.
 */
public class Sdk37Worker extends SdkWorker {

    /**
     * Null until the first translate command creates it; later translate calls reuse the same
     * queue.
     */
    RequestQueue REQUEST_QUEUE;

    /**
     * Bind flags and display names from the most recent loginSuccess, forwarded to the game by
     * pushSdkLoginFinishData; bind and unbind results go to the game directly without updating
     * these fields.
     */
    private String gpBind;
    private String fbBind;
    private String gpName;
    private String fbName;

    /**
     * Set from a successful init callback; of these only pid is sent on to the game, in
     * pushGameAccountData.
     */
    private String gid;
    private String pid;
    private String pcode;
    /**
     * Credentials of the current login, written by loginSuccess and read when verifyURL and the
     * login data message are built; resetData blanks them.
     */
    private String uid;
    private String sign;
    private String timestamp;
    /**
     * Query string built by pushSdkLoginData from uid, timestamp and the URL-encoded sign, sent to
     * the game under the key "verifyURL".
     */
    private String verifyURL;
    /**
     * Becomes true once the game sends COMMANDTYPE_INIT_FINISH; until then platformToGame drops
     * every message and loginSuccess stores credentials without pushing them.
     */
    private boolean bGameCoreInit;


    /**
     * Assigned only in init, so any command or lifecycle call that arrives before init would
     * dereference null.
     */
    private RiverSDKApi riverSDKApi;

    /**
     * Every command type is logged to Firebase before dispatch, including types with no matching
     * case, which then do nothing else.
     */
    @Override
    public void doCommand(SdkCommand sdkCommand) {
        FirebaseAnalyticsManager.getInstance().androidLogEvent(sdkCommand.sCommandType,"");

        switch (sdkCommand.sCommandType) {
            case "COMMANDTYPE_LOGIN":
                toLogin();
                break;

            case "COMMANDTYPE_REQUEST_SDK_LOGIN":
                requestSdkLogin(sdkCommand);
                break;

            case "COMMANDTYPE_LOGOUT":
                toLogout();
                break;

            case "COMMANDTYPE_SWITCH_ACCOUNT":
                 toSwitchAccount(sdkCommand);
                 break;

            case "COMMANDTYPE_BIND_ACCOUNT":
                toBindPlatform(sdkCommand);
                break;

            case "COMMANDTYPE_UNBIND_ACCOUNT":
                toUnbindPlatform(sdkCommand);
                break;

            case "COMMANDTYPE_PAY":
                toPay(sdkCommand);
                break;

            case "COMMANDTYPE_CREATE":
                toCreateRole(sdkCommand);
                break;

            case "COMMANDTYPE_SUBINFON":
                toSubmitData(sdkCommand);
                break;

            case "COMMANDTYPE_UPGRADE":
                toUpgradeData(sdkCommand);
                break;

            case "COMMANDTYPE_SHARE":
                 toShare(sdkCommand);
                 break;

            case "COMMANDTYPE_FAQ":
                 toFAQ();
                break;

            case "COMMANDTYPE_LOGEVENT":
                logEvent(sdkCommand);
                break;

            case "COMMANDTYPE_OD":
                 openURL(sdkCommand);
                 break;

            case "COMMANDTYPE_OPENUPDATEURL":
                // Opens the update URL held in GameConfig; the command's own data is not read.
                GameTools.openURL(GameConfig.getInstance().sUpdateURL);
                break;

            case "COMMANDTYPE_INIT_FINISH":
                onGameCoreInitFinish();
                break;

            case "COMMANDTYPE_TRANSLATE":
                translate(sdkCommand);
                break;

            default:
                break;
        }
    }

    private int nSdkAutoReloginMax = 3;
    /**
     * Counts consecutive failed auto-logins in toLogin; a success resets it to 0.
     */
    private int nSdkAutoRelogin = 0;

    /**
     * Counts back presses in onKeyDown; nothing in this class lowers it, so the second back press
     * at any later point finishes the activity.
     */
    private int nBackBtnClickCnt = 0;
    /**
     * True while an auto-login started by toLogin is waiting for its callback; requestSdkLogin
     * checks it so that a second login does not start on top of the first.
     */
    private boolean bDoLoagin = false;
    /**
     * Number of init attempts since the last success, used to cap retries.
     */
    private int nInitCnt = 0;

    /**
     * Creates a new RiverSDKApi on every call, retries included, and starts SDK initialisation;
     * the result arrives in the callback.
     */
    @Override
    public void init() {
        nInitCnt++;
        riverSDKApi = new RiverSDKApi("endomainname");
        riverSDKApi.sqSDKInit(MainActivity.getInstance(), new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> result) {
                // Status 1 means success here, as in every other SDK callback in this class.
                if (statusCode == 1) {
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SqSdkInitSuccess","");
                    gid = result.get("gid");
                    pid = result.get("pid");
                    pcode = result.get("ptCode");
                    Log.d("IdleGods",
                            "----------sqSDKInit-------------" +
                            result.get("packageName") + "  :" +
                            result.get("gid") + "  :" +
                            result.get("pid") +
                            " :" + result.get("ptCode") + " :" + result.get("device"));
                    // Resetting the counter gives a later init call the full number of retries
                    // again.
                    nInitCnt = 0;
                    bSDKInitFinish = true;

                } else {

                    // On failure the English code name goes to Firebase and to the toast, and the
                    // Chinese text from getCodeCnMsg goes to the log.
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SqSdkInitFail",getCodeMsg(statusCode));
                    Log.d("IdleGods",getCodeCnMsg(statusCode));
                    ToastUtil.toastByData(MainActivity.getInstance(),getCodeMsg(statusCode));

                    // retry init a limited number of times
                    if(nInitCnt<4)
                    {
                        // nInitCnt is incremented before each attempt, so the attempts run with
                        // counts 1, 2, 3 and 4; after the fourth failure 4 < 4 is false and
                        // retrying stops, which gives at most four attempts in a row.
                        init();
                    }
                }
            }
        });
    }

    /**
     * Set only by a successful init callback.
     */
    private boolean bSDKInitFinish = false;
    /**
     * Message of the most recent translate command; a response is applied only while this still
     * holds the same String object its request started with.
     */
    private String translateStr="";

    /**
     * Starts an SDK auto-login with bDoLoagin set; both callback branches clear the flag, and
     * success hands the result map to loginSuccess.
     */
    public void toLogin() {
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_JsCallSdkLogin","Start");

        bDoLoagin = true;
        riverSDKApi.sqSDKAutoLogin(MainActivity.getInstance(), new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> result) {
                if (1 == statusCode) {

                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_JsCallSdkLogin","Success");

                    bDoLoagin = false;
                    nSdkAutoRelogin = 0;

                    loginSuccess(result);

                } else {

                    nSdkAutoRelogin++;

                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_JsCallSdkLogin","Fail");
                    // The failure text shown to the player comes from the SDK's "msg" entry, not
                    // from getCodeMsg.
                    String msg = result.get("msg");
                    ToastUtil.toastByData(MainActivity.getInstance(), msg);

                    bDoLoagin = false;
                }
            }
        });
    }

    /**
     * Records that the game core is ready, and the early return makes repeat notifications
     * harmless. It only sets the flag; login data reaches the game when loginSuccess runs with the
     * flag already set.
     */
    private void onGameCoreInitFinish()
    {
        if(bGameCoreInit){ return; }
        bGameCoreInit = true;

    }

    /**
     * Sends three messages in a fixed order: bind state (the twitter bind fixed at "0" with an
     * empty name), then the credentials with verifyURL, then COMMANDTYPE_SDKLOGIN, so the game
     * holds the account data before it sees the login status.
     */
    private void pushSdkLoginFinishData()
    {
        changeAccountPlatformInfo(gpBind,fbBind,"0",gpName,"",fbName);
        pushSdkLoginData();
        pushSdkLoginStatus();
    }

    /**
     * Copies bind flags, names and credentials from an SDK login result into fields, then pushes
     * them only if the game core is ready. It is called from toLogin, from each switch-account
     * branch and from the re-login after an unbind.
     */
    private void loginSuccess(Map<String, String> result) {
        UserType loginType = UserType.toUserType(result.get("userType"));
        String userId = result.get("userId");
        String sign = result.get("sign");
        String timeStamp = result.get("timeStamp");
        String device = result.get("device");
        String gameCode = result.get("gameCode");
        String channelId = result.get("channelId");
        String is_gp_bind = result.get("is_gp_bind");
        String is_fb_bind = result.get("is_fb_bind");
        String gp_name = result.get("gp_name");
        String fb_name = result.get("fb_name");

        gpBind = is_gp_bind;
        fbBind = is_fb_bind;
        gpName = gp_name;
        fbName = fb_name;

        // pushSdkLoginData and pushGameAccountData read these three fields later, so they must be
        // set before pushSdkLoginFinishData runs.
        uid = userId;
        this.sign = sign;
        this.timestamp = timeStamp;

        if(bGameCoreInit)
        {
            pushSdkLoginFinishData();
        }
    }

    private void pushSdkLoginData()
    {
        // Logs only whether sign is present and masks its value.
        Log.e("IdleGods","sign = [" + (sign == null ? "null" : "***") + "]");
        // Only sign is URL-encoded; uid and timestamp are appended as they are. For example, uid
        // 42, timestamp 1700 and sign "a+b" give
        // "uid=42&timeStamp=1700&sign=a%2Bb&device=Android&ver=" followed by the platform version.
        verifyURL = "uid=" + uid
                + "&timeStamp=" + timestamp
                + "&sign=" + URLEncoder.encode(sign)
                + "&device=Android"
                +"&ver="
                + AndroidConfig.getInstance().sPlatformVersion;

        // verifyURL must be built before this call, since pushGameAccountData copies it into the
        // message.
        pushGameAccountData();
    }

    /**
     * Tells the game that the SDK login completed; the message carries nothing beyond its
     * CommandType.
     */
    private void pushSdkLoginStatus(){
        JSONObject object = new JSONObject();
        try{
            object.put("CommandType","COMMANDTYPE_SDKLOGIN");
            platformToGame(object.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Login request from the game; ignored while a login is in flight, otherwise the same as
     * COMMANDTYPE_LOGIN.
     */
    private void requestSdkLogin(SdkCommand sdkCommand){
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_RequestSdkLogin","");
        if(bDoLoagin){
            Log.e("IdleGods","in Login");
            return ;
        }
        toLogin();
    }

    /**
     * Builds COMMANDTYPE_SDK_LOGIN_DATA from cached credentials, config values, the Firebase
     * instance id and the push client id. org.json's put removes a key when the value is null, so
     * a missing credential leaves its key out of the sent JSON instead of setting it to null.
     */
    private void pushGameAccountData() {
        JSONObject object = new JSONObject();
        try {
            object.put("CommandType", "COMMANDTYPE_SDK_LOGIN_DATA");
            object.put("timestamp", timestamp);
            object.put("sign", sign);
            object.put("uid", uid);
            object.put("pid", pid);
            object.put("deviceType", "ANDROID");
            object.put("uuid", FirebaseInstanceId.getInstance().getId());
            object.put("reportRoot", GameConfig.getInstance().sReportRoot);
            object.put("pushAppId", AndroidConfig.getInstance().sPushAppId);
            // Looks up the worker registered as SDKTYPE_GETUI and casts it to SdkGetUiWorker to
            // read its client id.
            object.put("cid", ((SdkGetUiWorker) SdkBridge.getInstance().getSdk("SDKTYPE_GETUI")).getCID());

            // An explicit intent aimed at MainActivity with a custom action; it is serialised
            // below.
            Intent intent = new Intent();
            intent.setPackage("com.app.es");
            intent.setComponent(new ComponentName("com.app.es", "com.alveLor.IdleGods.MainActivity"));
            intent.setAction("android.intent.action.oppopush");

            // toUri with URI_INTENT_SCHEME turns the intent into a single "intent:" string so that
            // it fits into the JSON.
            object.put("intent", intent.toUri(Intent.URI_INTENT_SCHEME));
            object.put("verifyURL", verifyURL);
            object.put("agent", GameConfig.getInstance().sAgent);
            object.put("gatewayUrl", GameConfig.getInstance().sGateServer);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the catch, so if one put fails, the keys added before it are still sent.
        platformToGame(object.toString());
    }

    /**
     * Delivers a JSON reply to the game script; messages sent before COMMANDTYPE_INIT_FINISH are
     * logged and dropped, not queued.
     */
    private void platformToGame(String json)
    {
        if(!bGameCoreInit){
            Log.e("IdleGods", "GameCore not init!");
            return;
        }

        // The JSON text is spliced in as the argument, so the script receives an object literal,
        // for example platformToGame({"CommandType":"COMMANDTYPE_LOGOUT"}).
        ConchJNI.RunJS("platformToGame(" + json + ")");
    }

    /**
     * Logout makes no SDK call; it only tells the game, and the cached credentials stay in the
     * fields.
     */
    private void toLogout() {
        JSONObject object = new JSONObject();
        try {
            object.put("CommandType", "COMMANDTYPE_LOGOUT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        platformToGame(object.toString());
    }

    /**
     * Sent before loginSuccess on an account change, so the game learns of the switch before it
     * gets the new account's data.
     */
    private void switchAccountCallBack()
    {
        JSONObject object = new JSONObject();
        try {
            object.put("CommandType", "COMMANDTYPE_SWITCH_ACCOUNT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        platformToGame(object.toString());
    }

    /**
     * Reads "type" from the command and starts the matching third-party login. A missing type
     * leaves it as "", which falls through with no SDK call, the same as TWITTER_TYPE and unknown
     * values.
     */
    private void toSwitchAccount(SdkCommand sdkCommand) {
        String type = "";
        try {
            type = sdkCommand.oData.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount",type);

        switch (type)
        {
            case "TWITTER_TYPE":
                break;

            case "FACEBOOK_TYPE":
                riverSDKApi.sqSDKFacebookLogin(MainActivity.getInstance(), new SDKCallback() {
                    @Override
                    public void onResult(int statusCode, Map<String, String> result) {
                        if (1 == statusCode) {
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Facebook Success");
                            // Comparing the new userId with the cached uid stops a re-login to the
                            // same account from resetting the game; in that case the player gets a
                            // toast and no message is sent.
                            if(result.get("userId").equals(uid))
                            {
                                ToastUtil.toastByData(MainActivity.getInstance(), "Same account, no need to switch");
                                return;
                            }

                            switchAccountCallBack();
                            loginSuccess(result);

                        } else {
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Facebook Fail");
                            String msg = result.get("msg");
                            ToastUtil.toastByData(MainActivity.getInstance(), msg);
                        }
                    }
                });
                break;

            case "GOOGLE_TYPE": {
                riverSDKApi.sqSDKGoogleLogin(MainActivity.getInstance(), new SDKCallback() {
                    @Override
                    public void onResult(int statusCode, Map<String, String> result) {
                        if (1 == statusCode) {

                            if(result.get("userId").equals(uid))
                            {
                                FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Google Success");
                                ToastUtil.toastByData(MainActivity.getInstance(), "Same account, no need to switch");
                                return;
                            }

                            switchAccountCallBack();
                            loginSuccess(result);

                        } else {
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Google Fail");

                            String msg = result.get("msg");
                            ToastUtil.toastByData(MainActivity.getInstance(), msg);
                        }
                    }
                });
            }
            break;

            case "HUAWEI_TYPE":
                riverSDKApi.sqSDKHuaweiLogin(MainActivity.getInstance(), new SDKCallback() {
                    @Override
                    public void onResult(int statusCode, Map<String, String> result) {
                        if (1 == statusCode) {
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Huawei Success");
                            if(result.get("userId").equals(uid))
                            {
                                ToastUtil.toastByData(MainActivity.getInstance(), "Same account, no need to switch");
                                return;
                            }

                            switchAccountCallBack();
                            loginSuccess(result);

                        } else {
                            FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_SwitchAccount","Huawei Fail");
                            String msg = result.get("msg");
                            ToastUtil.toastByData(MainActivity.getInstance(), msg);
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * 绑定第三方,绑定后会返回账户信息等参数
     * @param sdkCommand
     */
    private void toBindPlatform(SdkCommand sdkCommand) {
        // The command's "type" string is converted to a UserType for the SDK; if the key is
        // missing, an empty string is converted.
        String type = "";
        try {
            type = sdkCommand.oData.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final UserType loginType = UserType.toUserType(type);
        // A final copy so that the callback can label its analytics events with the requested
        // type.
        final String typeName = type;

        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_BindAccount","Start");

        riverSDKApi.sqSDKBindPlatform(MainActivity.getInstance(), loginType, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> result) {
                if (1 == statusCode) {
                    /**绑定成功时返回玩家账户信息**/
                    UserType loginType = UserType.toUserType(result.get("userType"));
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_BindAccount",typeName + "_Success");

                    String userId = result.get("userId");
                    String device = result.get("device");
                    String gameCode = result.get("gameCode");
                    String channelId = result.get("channelId");
                    String is_gp_bind = result.get("is_gp_bind");
                    String is_fb_bind = result.get("is_fb_bind");
                    String is_tw_bind = result.get("is_tw_bind");
                    String gp_name = result.get("gp_name");
                    String tw_name = result.get("tw_name");
                    String fb_name = result.get("fb_name");

                    // On success only the game hears of the new bind state; the cached gpBind,
                    // fbBind, gpName and fbName fields are not updated here.
                    changeAccountPlatformInfo(is_gp_bind,is_fb_bind,is_tw_bind,gp_name,tw_name,fb_name);

                    ToastUtil.toastByData(MainActivity.getInstance(), "Binding Success");

                } else {
                    /**绑定失败**/
                    String msg = result.get("msg");
                    ToastUtil.toastByData(MainActivity.getInstance(), msg);

                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_BindAccount",typeName + "_Fail");

                }
            }
        });
    }

    /**
     * 解绑第三方平台
     * @param sdkCommand
     */
    private void toUnbindPlatform(SdkCommand sdkCommand) {
        // Parses the type the same way as toBindPlatform.
        String type = "";
        try {
            type = sdkCommand.oData.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final UserType loginType = UserType.toUserType(type);


        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_UnbindAccount",type + "_Start");

        final String typeName = type;
        riverSDKApi.sqSDKUnbindPlatform(MainActivity.getInstance(), loginType, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> result) {
                if (1 == statusCode) {
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_UnbindAccount",typeName + "_Success");
                    /**解绑成功时返回玩家账户的信息**/
                    UserType loginType = UserType.toUserType(result.get("userType"));
                    String userId = result.get("userId");
                    String device = result.get("device");
                    String gameCode = result.get("gameCode");
                    String channelId = result.get("channelId");
                    String is_gp_bind = result.get("is_gp_bind");
                    String is_fb_bind = result.get("is_fb_bind");
                    String is_tw_bind = result.get("is_tw_bind");
                    String gp_name = result.get("gp_name");
                    String tw_name = result.get("tw_name");
                    String fb_name = result.get("fb_name");
                    String isLogout = result.get("isLogout");

                    // The new bind state is forwarded whether or not the account was logged out.
                    changeAccountPlatformInfo(is_gp_bind,is_fb_bind,is_tw_bind,gp_name,tw_name,fb_name);
                    // the unbind logged the account out, so log in again
                    if("1".equals(isLogout))
                    {
                        riverSDKApi.sqSDKAutoLogin(MainActivity.getInstance(), new SDKCallback() {
                            @Override
                            public void onResult(int statusCode, Map<String, String> result) {
                                if (1 == statusCode) {
                                    // The fresh login takes the same path as an account change:
                                    // COMMANDTYPE_SWITCH_ACCOUNT first, then loginSuccess.
                                    switchAccountCallBack();
                                    loginSuccess(result);

                                } else {
                                    String msg = result.get("msg");
                                    ToastUtil.toastByData(MainActivity.getInstance(), msg);
                                }

                            }
                        });
                    }


                } else {
                    String msg = result.get("msg");
                    ToastUtil.toastByData(MainActivity.getInstance(), msg);
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_UnbindAccount",typeName + "_Fail");
                }
            }
        });
    }

    /**
     * Wraps the six bind values into a COMMANDTYPE_ACCOUNT_PLATFORM message; a null value drops
     * its key, as put does elsewhere.
     */
    private void changeAccountPlatformInfo(String is_gp_bind,String is_fb_bind,String is_tw_bind,String gp_name,String tw_name,String fb_name)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("CommandType", "COMMANDTYPE_ACCOUNT_PLATFORM");
            object.put("is_gp_bind", is_gp_bind);
            object.put("is_fb_bind", is_fb_bind);
            object.put("is_tw_bind", is_tw_bind);
            object.put("gp_name", gp_name);
            object.put("tw_name", tw_name);
            object.put("fb_name", fb_name);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        platformToGame(object.toString());
    }

    /**
     * Reads the order from oData, records analytics and starts an in-app purchase; only the role,
     * server, product, order and pass-through values reach the SDK.
     */
    private void toPay(SdkCommand sdkCommand) {
        String doid = "";        //游戏订单号
        String dpt = "";        //原价
        String dcn = "";        //货币名(人民币为CNY)
        String dsid = "";       //区服id
        String dsname = "";     //区服名
        String dext = "";       //游戏的透传参数
        String drid = "";       //角色id
        String drname = "";     //角色名
        String drlevel = "";    //角色等级
        String dmoney = "";     //玩家所拥有的货币数
        String dradio = "";     //积分充值比率，玩家充值x钻石，会获得x*y的积分
        String productId = "";  //商品id

        //购买类型：int 购买类型，取值范围0、1
        //0（OneTime Product一次性购买产品(道具,礼包)）
        //1（Subscription Product订阅型购买产品（月卡,通行证球))
        //如果不传或传入为空默认是取值1
        int purchaseType = 1;

        // The keys are read in order inside one try, so the first missing or mistyped key stops
        // the reading and all later values keep their defaults. For example, with "dradio" absent,
        // productId stays "" and purchaseType stays 1.
        try {
            doid = sdkCommand.oData.getString("doid");
            dpt = sdkCommand.oData.getString("dpt");
            dcn = sdkCommand.oData.getString("dcn");
            dsid = sdkCommand.oData.getString("dsid");
            // Keeps the text after the first underscore: "s_1001" becomes "1001" and "a_b_c"
            // becomes "b_c". A value with no underscore is kept whole, because indexOf returns -1
            // and substring(0) is the full string.
            dsid = dsid.substring(dsid.indexOf("_") + 1);
            dsname = sdkCommand.oData.getString("dsname");
            dext = sdkCommand.oData.getString("dext");
            drid = sdkCommand.oData.getString("drid");
            drname = sdkCommand.oData.getString("drname");
            drlevel = sdkCommand.oData.getString("drlevel");
            dmoney = sdkCommand.oData.getString("dmoney");
            dradio = sdkCommand.oData.getString("dradio");

            productId = sdkCommand.oData.getString("productId");

            // getInt also accepts a numeric string; a non-numeric value throws into the catch and
            // the default 1 is kept.
            purchaseType = sdkCommand.oData.getInt("purchaseType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends an AppsFlyer level event with a fixed af_level value each time a purchase starts.
        Map<String,Object> eventValue = new HashMap<>();
        eventValue.put("af_level","10001");
        AppsFlyerLib.getInstance().trackEvent(MainActivity.getInstance(), "af_level_achieved",eventValue);

        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_Pay",productId);

        // A final copy for the failure branch, which cannot rely on the result map holding a
        // productId.
        final String proId = productId;
        riverSDKApi.sqSDKInAppPurchase(MainActivity.getInstance(), drid, drname, drlevel, dsid, productId, doid, dext, purchaseType, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> result) {
                if (1 == statusCode) {
                    String productId = result.get("productId");
                    String message = "productId: " + productId;

                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_PayResult",productId + "_Success");

                } else {
                    String msg = result.get("msg");
                    // The detailed Chinese description from getGPPayMsg goes only to the log; the
                    // player sees the SDK's "msg".
                    Log.d("IdleGods",getGPPayMsg(statusCode));

                    ToastUtil.toastByData(MainActivity.getInstance(), msg);
                    FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_PayResult",proId + "_Fail");
                }
            }
        });
    }

    /**
     * Records role creation with AppsFlyer and Firebase only; it reads no command data and makes
     * no SDK call.
     */
    private void toCreateRole(SdkCommand sdkCommand) {


        Map<String,Object> eventValue = new HashMap<>();
        eventValue.put("af_level","10002");
        AppsFlyerLib.getInstance().trackEvent(MainActivity.getInstance(), "af_level_achieved",eventValue);

        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_CreateRole:","");

    }

    /**
     * Of the parsed fields, only dsid, drid and drname reach the SDK.
     */
    private void toSubmitData(SdkCommand sdkCommand) {
        String dsid = "";       //区服id
        String dsname = "";     //区服名
        String drid = "";       //角色id
        String drname = "";     //角色名
        String drlevel = "";    //角色等级
        String dmoney = "";     //玩家所拥有的货币数
        String dgname = "";     //玩家所属工会名
        String dvlevel = "";    //vip等级

        try {
            dsid = sdkCommand.oData.getString("dsid");
            // Strips the server prefix the same way as toPay.
            dsid = dsid.substring(dsid.indexOf("_") + 1);
            dsname = sdkCommand.oData.getString("dsname");
            drid = sdkCommand.oData.getString("drid");
            drname = sdkCommand.oData.getString("drname");
            drlevel = sdkCommand.oData.getString("drlevel");

            dmoney = sdkCommand.oData.getString("dmoney");
            dgname = sdkCommand.oData.getString("dgname");
            dvlevel = sdkCommand.oData.getString("dvlevel");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        riverSDKApi.sqSDKReportServerCode(MainActivity.getInstance(), dsid, drid, drname);
    }

    /**
     * Reports a level-up to AppsFlyer and Firebase with the role level as af_level, and makes no
     * SDK call. If parsing stops before "drlevel", the event carries an empty level.
     */
    private void toUpgradeData(SdkCommand sdkCommand) {
        String dsid = "";       //区服id
        String dsname = "";     //区服名
        String drid = "";       //角色id
        String drname = "";     //角色名

        String drlevel = "";    //角色等级
        String dmoney = "";     //玩家所拥有的货币数
        String dgname = "";     //玩家所属工会名
        String dvlevel = "";    //vip等级
        String dctime = "";     //创建角色的时间, 时间戳
        String dltime = "";     //玩家升级的时间, 时间戳

        try {
            dsid = sdkCommand.oData.getString("dsid");
            dsid = dsid.substring(dsid.indexOf("_") + 1);
            dsname = sdkCommand.oData.getString("dsname");
            drid = sdkCommand.oData.getString("drid");
            drname = sdkCommand.oData.getString("drname");
            drlevel = sdkCommand.oData.getString("drlevel");

            dmoney = sdkCommand.oData.getString("dmoney");
            dgname = sdkCommand.oData.getString("dgname");
            dvlevel = sdkCommand.oData.getString("dvlevel");
            dctime = sdkCommand.oData.getString("dctime");
            dltime = sdkCommand.oData.getString("dltime");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String,Object> eventValue = new HashMap<>();
        eventValue.put("af_level",drlevel);
        AppsFlyerLib.getInstance().trackEvent(MainActivity.getInstance(), "af_level_achieved",eventValue);

        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_RoleLvUp:",drlevel);
    }

    /**
     * Starts a share through the SDK with a fixed share type and image name; the server and role
     * values come from oData.
     */
    private void toShare(SdkCommand sdkCommand) {

        String dsid = ""; //区服id
        String drid = ""; //玩家角色id
        String drname = ""; //玩家角色名称
        try {
            dsid = sdkCommand.oData.getString("dsid");
            dsid = dsid.substring(dsid.indexOf("_") + 1);
            drid = sdkCommand.oData.getString("drid");
            drname = sdkCommand.oData.getString("drname");
        } catch (JSONException e) {
            e.printStackTrace();
            // Only drname is reset after a failure; dsid and drid keep whatever was read before
            // the failing key.
            drname = "";
        }
        //分享方式
        String shareType = "1";
        //图片的名字
        String imageName = "1.jpg";
        riverSDKApi.sqSDKFacebookShare(MainActivity.getInstance(), shareType, dsid, drid, drname, imageName, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> result) {
                if (1 == statusCode) {
                    ToastUtil.toastByData(MainActivity.getInstance(), "Sharing Success");
                } else {
                    ToastUtil.toastByData(MainActivity.getInstance(), "Sharing Failed");
                }

                // The SDK's msg is logged for both outcomes, while the player only sees a fixed
                // toast.
                String msg = result.get("msg");
                Log.e("IdleGods","sqSDKFacebookShare onResult statusCode=" + statusCode + " msg=" + msg);
            }
        });
    }

    /**
     * Opens the SDK's FAQ view; its show and dismiss callbacks are only logged.
     */
    private void toFAQ() {
        riverSDKApi.sqSDKPresentFAQView(MainActivity.getInstance(), new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.i("IdleGods", "faq: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.i("IdleGods", "faq: onViewDismiss");
            }
        });
    }

    private void showPersonal() {
    }

    private void toSubmitStatisticInfo() {
    }

    private void toReqAppInfo()
    {
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Forwards this lifecycle event to the SDK with the main activity, as the other lifecycle
     * overrides below do; all of them need init to have created riverSDKApi.
     */
    @Override
    public void onCreate() {
        riverSDKApi.onCreate(MainActivity.getInstance());
    }

    @Override
    public void onStart() {
        riverSDKApi.onStart(MainActivity.getInstance());
    }

    @Override
    public void onRestart() {
        riverSDKApi.onRestart(MainActivity.getInstance());
    }

    @Override
    public void onResume() {
        riverSDKApi.onResume(MainActivity.getInstance());
    }

    @Override
    public void onPause() {
        riverSDKApi.onPause(MainActivity.getInstance());
    }

    @Override
    public void onStop() {
        riverSDKApi.onStop(MainActivity.getInstance());
    }

    @Override
    public void onDestroy() {
        riverSDKApi.onDestroy(MainActivity.getInstance());
    }

    /**
     * Passes activity results on to the SDK unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        riverSDKApi.onActivityResult(MainActivity.getInstance(), requestCode, resultCode, data);
    }

    /**
     * Each back press only increments the counter: the first press does nothing visible and the
     * second finishes MainActivity. Other keys are ignored.
     */
    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            nBackBtnClickCnt++;
            if (nBackBtnClickCnt >= 2) {
                MainActivity.getInstance().finish();
            }
        }
    }

    /**
     * Ends the whole process at once with status 0, instead of finishing the activity as onKeyDown
     * does.
     */
    public void pressBackBtn() {
        System.exit(0);
    }

    private void toExit() {

    }

    /**
     * Forwards a game analytics event to Firebase. Both keys are read in one try: if "name" is
     * missing, both stay ""; if only "param" is missing, the name is kept and param is "".
     */
    private void logEvent(SdkCommand sdkCommand) {

        String name = "";
        String param = "";

        try {
            name = sdkCommand.oData.getString("name");
            param = sdkCommand.oData.getString("param");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FirebaseAnalyticsManager.getInstance().logEvent(name,param);
    }

    /**
     * Opens the command's "url" through GameTools; a missing key passes an empty string.
     */
    private void openURL(SdkCommand sdkCommand) {

        String url = "";

        try {
            url = sdkCommand.oData.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameTools.openURL(url);
    }

    /**
     * Sends a GET to the URL supplied by the game and returns the joined translation as
     * COMMANDTYPE_TRANSLATE. A missing "url" or "msg" throws before any request is queued, so the
     * game gets no reply.
     */
    private void translate(SdkCommand sdkCommand) {

        String url = "";

        try {
            url = sdkCommand.oData.getString("url");

            // Storing the message in translateStr marks this request as the latest one; the
            // response callback compares against it.
            final String curMsg = translateStr  = sdkCommand.oData.getString("msg");
            if(REQUEST_QUEUE == null){ REQUEST_QUEUE = Volley.newRequestQueue(MainActivity.getInstance()); }

            StringRequest request = new StringRequest
                    (Request.Method.GET, url, new Response.Listener<String>() {
                        // Volley delivers this on the main thread. The staleness check below
                        // compares references, so once a newer translate call stores its own
                        // String, responses to older calls return early and only the latest
                        // reaches the game.
                        @Override public void onResponse(String msg) {

                            // ignore responses for anything but the latest request
                            if(curMsg != translateStr){ return;}

                            JSONObject object = new JSONObject();
                            JSONObject jsonObject = new JSONObject();
                            try {

                                // Expects a nested array whose first element is a list of
                                // segments, and appends element 0 of each segment to the result.
                                // For example, [[["Hi ","x"],["there","y"]]] gives res "Hi there".
                                JSONArray jsonArray = new JSONArray(msg).getJSONArray(0);
                                String curRes = "";
                                String resKey = "";

                                for(int i=0;i<jsonArray.length();i++){
                                    JSONArray array = jsonArray.getJSONArray(i);
                                    resKey += array.getString(1);
                                    curRes += array.getString(0);
                                }

                                // The puts happen only after the loop, so if parsing throws, an
                                // empty object is still passed to platformToGame.
                                object.put("CommandType", "COMMANDTYPE_TRANSLATE");
                                object.put("msg", translateStr);
                                object.put("res", curRes);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            platformToGame(object.toString());
                        }
                    }, new Response.ErrorListener() {
                        // Network and HTTP errors end here, so the game receives nothing for a
                        // failed request.
                        @Override public void onErrorResponse(VolleyError e) {}
                    }) {
                // Replaces the request headers with a single desktop browser User-Agent.
                @Override public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    return params;
                }
            };
            REQUEST_QUEUE.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream one byte at a time until -1, closes it and decodes the bytes with the
     * platform default charset; any exception returns null.
     */
    public static String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            is.close();
            bo.close();

            return new String(bo.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blanks the three login credential fields to empty strings.
     */
    private void resetData()
    {
        timestamp = "";
        sign = "";
        uid = "";
    }

    /**
     * Maps SDK status codes to Chinese descriptions for the log; any other code gives "UNKNOWN".
     */
    private String getCodeCnMsg(int cnCode){
        switch (cnCode) {
            case -1:
                return "取消";

            case 0:
                return "失败";

            case 1:
                return "成功";

            case 2:
                return "未登录";

            case 10001:
                return "网络异常";

            case 10002:
                return "服务器返回错误";

            case 10003:
                return "google play初始化异常";

            case 10004:
                return "google play查询商品异常";

            case 10005:
                return "google play购买异常";

            case 10006:
                return "google play消耗商品异常";

            case 90000:
                return "当前账号已绑定邮箱";

            case 90001:
                return "当前账号未绑定邮箱";

            default:
                return "UNKNOWN";
        }
    }

    /**
     * Uses the same codes as getCodeCnMsg but gives English names, which the init failure toast
     * and Firebase event parameter use.
     */
    private String getCodeMsg(int code) {
        switch (code) {
            case -1:
                return "CANCEL";

            case 0:
                return "FAILED";

            case 1:
                return "SUCCESS";

            case 2:
                return "NOT_LOGIN";

            case 10001:
                return "NETWORK_EXCEPTION";

            case 10002:
                return "SERVICE_EXCEPTION";

            case 10003:
                return "PURCHASE_INIT_EXCEPTION";
            case 10004:
                return "PURCHASE_QUERY_EXCEPTION";
            case 10005:
                return "PURCHASE_BILLING_EXCEPTION";
            case 10006:
                return "PURCHASE_CONSUME_EXCEPTION";

            case 90000:
                return "BIND";

            case 90001:
                return "UNBIND";

            default:
                return "UNKNOWN";
        }
    }

    /**
     * Maps purchase status codes to Chinese explanations for the log in toPay's failure branch; a
     * code that is not listed gives a generic unknown-error text.
     */
    private String getGPPayMsg(int code) {
        switch (code) {
            case 1:
                return "支付成功";
            case 10000:
                return "用户取消";
            case 10001:
                return "SDK请求服务器网络状态异常";
            case 10002:
                return "服务器返回异常";
            case 10003:
                return "Google内购启动异常,手机未安装google play service;未登录google 账号;网络问题";
            case 10004:
                return "查询Google商品项异常,请检查包名是否与商店包名匹配";
            case 10005:
                return "Google内购异常,由IabHelper异常导致,请联系Android开发人员";
            case 10006:
                return "Google内购商品项消耗异常,请联系Android开发人员";

            case 120001:
                return "遊戲與遊戲服不匹配";
            case 120002:
                return "未創建角色";
            case 120010:
                return "此遊戲已經關閉儲值";
            case 121000:
                return "內部錯誤";
            default:
                return "未知错误";
        }
    }


}
