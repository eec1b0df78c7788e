/*
 * Runs the game's startup sequence and passes activity events on to the SDK bridge. onCreate
 * registers itself as the shared instance, loads local config and, if the device is online,
 * fetches the remote config with Volley. A parsed response leads to checkApkUpdate, which loads
 * config.ini, decides whether an APK update is needed and, on result 1, calls initEngine to create
 * the game plugin and show its view. isLoad stays false until that view is set, so plugin
 * lifecycle calls happen only afterwards. The start, restart, resume, pause, stop, destroy,
 * activity-result and new-intent overrides all forward their event to SdkBridge under SDKTYPE_37.
 */
package com.alveLor.IdleGods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alveLor.IdleGods.Ads.Admob;
import com.alveLor.IdleGods.Ads.Facebook;
import com.alveLor.IdleGods.Ads.Unity3d;
import com.alveLor.IdleGods.firebase.FirebaseAnalyticsManager;

import java.io.InputStream;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

public class MainActivity extends Activity {

    /**
     * Request code for the network settings screen; when that screen returns, onActivityResult
     * reruns the update check.
     */
    public final static int AR_CHECK_UPDATE = 1;
    /**
     * Set in onCreate and cleared in onDestroy; the config classes, toasts and callbacks reach the
     * activity through it.
     */
    private static MainActivity _ins;
    public String sCurSdk;
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    /**
     * Becomes true only at the end of initEngine and guards every plugin call, since mPlugin is
     * null until then.
     */
    boolean isLoad = false;
    boolean isExit = false;
    RequestQueue REQUEST_QUEUE;

    public static MainActivity getInstance() {
        return _ins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set first, because AndroidConfig's constructor opens assets through getInstance
        // and the toasts and request queue below use it too.
        _ins = this;
        // Window features must be requested before any content view is set, which here happens
        // later in initEngine.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // 发送onCreate事件
        FirebaseAnalyticsManager.getInstance().init(this);
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnCreate", "");

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 加载本地配置
        AndroidConfig.getInstance();
        // GameConfig is only created here; its fields stay at their defaults until the remote
        // config response is parsed.
        GameConfig.getInstance();

        //检测网络
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that reports both available and connected;
        // otherwise startup ends at a toast and the engine is not started.
        Boolean network = !(mNetworkInfo == null || !mNetworkInfo.isAvailable() || !mNetworkInfo.isConnected());

        if (!network) {
            Toast.makeText(MainActivity.getInstance(), "Network error, please check the network and try again.", Toast.LENGTH_LONG).show();
        }
        else
        {
            // 获取网络配置
            if (null == REQUEST_QUEUE) {
                REQUEST_QUEUE = Volley.newRequestQueue(MainActivity.getInstance());
            }

            // The request goes to the GameConfigUrl value read from the android_config asset.
            String url = AndroidConfig.getInstance().sGameConfig;
            // If the response fails to parse, GameConfig shows its own toast and startup stops;
            // the engine is reached only through checkApkUpdate.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    //成功回调
                    if (GameConfig.getInstance().resolveNetConfigProperties(s)) {
                        // 检查版本更新
                        MainActivity.getInstance().checkApkUpdate(MainActivity.getInstance());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    //失败回调
                    Toast.makeText(MainActivity.getInstance(), "Network error, please check the network and try again.", Toast.LENGTH_LONG).show();
                }
            });
            // Volley delivers the response on the main thread, so these callbacks run after
            // onCreate has returned and after the SDK and ad setup below, unless onDestroy has
            // cancelled the request.
            stringRequest.setTag(this);
            // Queued under this activity's tag, so onDestroy's cancelAll(this) drops it if it is
            // still pending.
            REQUEST_QUEUE.add(stringRequest);
        }

        sCurSdk = SdkBridge.SDKTYPE_37;

        // Runs init and onCreate on every registered SDK worker, whether or not the network check
        // passed.
        SdkBridge.getInstance().sdkInit();

        // advertisement init
        Admob.getInstance().init(this);
        Facebook.getInstance().init(this);
        Unity3d.getInstance().init(this);
    }

    /**
     * Called only once the update check reports 1. The runtime proxy is attached and the localize
     * and gameUrl options are set before game_plugin_init, and the plugin's view then becomes the
     * activity content.
     */
    public void initEngine(){
        //发送InitEngine事件
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_InitEngine", "");
        // 获取IPluginRuntimeProxy接口类对象
        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        // 设置IPluginRuntimeProxy对象到IPlugin插件SDK内
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        // 设置参数
        mPlugin.game_plugin_set_option("localize", AndroidConfig.getInstance().sLocal);
        mPlugin.game_plugin_set_option("gameUrl", AndroidConfig.getInstance().sUpdateUrl);
        // 初始化IPlugin插件SDK
        mPlugin.game_plugin_init(3);
        // 设置到当前Activity显示
        setContentView(mPlugin.game_plugin_get_view());
        // Set last, so lifecycle forwarding to the plugin starts only once it is initialised and
        // shown.
        isLoad = true;
    }

    //检测网络是否连接
    public boolean isOpenNetwork(Context context) {
        //开关是否打开
        if (!config.GetInstance().m_bCheckNetwork)
            return true;
        // Reached only when the engine config enables network checking; otherwise the method
        // reports online without looking. No active network counts as offline.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable()
                    && connManager.getActiveNetworkInfo().isConnected();
        }
        return false;
    }

    //弹出对话框，促使用户到网络设置界面进行设置
    public void settingNetwork(final Context context, final int type) {
        // Offers to open the wireless settings: Yes starts them for a result with the given
        // request code, No finishes the calling activity. The context must be an Activity, since
        // both buttons cast it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = null;
                    // 判断手机系统的版本即API大于10就是3.0或以上版本
                    if (android.os.Build.VERSION.SDK_INT > 10) {
                        // API levels above 10 use the public settings action; older ones name the
                        // settings component directly.
                        intent = new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity)context).startActivityForResult(intent, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity)context).finish();
            }
        });
        AlertDialog dialog = builder.create();
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reports 1 at once when IsHandleUpdateAPK is "0" or missing, since the lookup defaults to
     * "0"; any other value hands the decision to AutoUpdateAPK and forwards its result. When
     * offline the callback is not called and the settings dialog opens instead.
     */
    public void checkApkUpdate(Context context, final ValueCallback<Integer> callback){
        //判断网络
        if (isOpenNetwork(context))
        {
            if ("0".equals(config.GetInstance().getProperty("IsHandleUpdateAPK", "0")))
            {
                Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
                // 不需要APK更新，开始加载主逻辑， 也就是不自己管理APK更新
                callback.onReceiveValue(1);
            }
            else
            {
                //判断更新
                Log.e("0", "==============Java流程 checkApkUpdate");
                // The wrapper callback only logs, then passes AutoUpdateAPK's value through
                // unchanged.
                new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                    @Override
                    public void onReceiveValue(Integer value) {
                        Log.e("", ">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(value);
                    }
                });
            }
        }
        else
        {
            // 弹出对话框，提示和设置网络
            settingNetwork(context, AR_CHECK_UPDATE);
        }
    }

    public void checkApkUpdate(Context context) {
        // Loads config.ini from the classpath into the engine config before the check, because
        // both isOpenNetwork and the IsHandleUpdateAPK lookup read that config.
        InputStream in = getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(in);
        checkApkUpdate(context, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer value) {
                // 1 means start the game; any other result closes the activity.
                if (value == 1)
                {
                    //开始启动游戏
                    initEngine();
                }
                else
                {
                    finish();
                }
            }
        });
    }

    // 回调方法
    public static void runOnUI(Runnable run)
    {
        // Depends on the shared instance, which exists only between onCreate and onDestroy.
        _ins.runOnUiThread(run);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkBridge.getInstance().onStart(SdkBridge.SDKTYPE_37);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkBridge.getInstance().onRestart(SdkBridge.SDKTYPE_37);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPlugin exists only after initEngine, so before that only the SDK bridge receives the
        // event.
        if(isLoad) {
            mPlugin.game_plugin_onResume();
        }

        SdkBridge.getInstance().onResume(SdkBridge.SDKTYPE_37);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isLoad) {
            mPlugin.game_plugin_onPause();
        }

        SdkBridge.getInstance().onPause(SdkBridge.SDKTYPE_37);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkBridge.getInstance().onStop(SdkBridge.SDKTYPE_37);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isLoad) {
            mPlugin.game_plugin_onDestory();
        }
        // Cancels the config request tagged in onCreate if it is still pending, so its callbacks
        // do not run after the activity is gone.
        if (REQUEST_QUEUE != null) {
            REQUEST_QUEUE.cancelAll(this);
        }

        SdkBridge.getInstance().onDestroy(SdkBridge.SDKTYPE_37);

        _ins = null;
    }

    // override the onActivityResult function
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen opened by settingNetwork reruns the whole update
        // check, reloading config.ini first.
        if (AR_CHECK_UPDATE == requestCode) {
            checkApkUpdate(this);
        }

        SdkBridge.getInstance().onActivityResult(SdkBridge.SDKTYPE_37, requestCode, resultCode, data);
    }

    // override the onNewIntent function
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        SdkBridge.getInstance().onNewIntent(SdkBridge.SDKTYPE_37, intent);
    }

    // override the onKeyDown function
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 响应Back按键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The SDK handles the back key: the second press finishes the activity.
            SdkBridge.getInstance().onKeyDown(SdkBridge.SDKTYPE_37, keyCode, event);
            // Returning true stops the default back handling, so the activity is not finished
            // here.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
