package com.alveLor.IdleGods;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alveLor.IdleGods.Ads.Admob;
import com.alveLor.IdleGods.Ads.Facebook;
import com.alveLor.IdleGods.Ads.Unity3d;
import com.alveLor.IdleGods.firebase.FirebaseAnalyticsManager;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.login.manager.Games37LoginManagerImpl;
import com.lanrato.riversdk.games37.model.Games37UserInformation;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Runs the app as its start does: the stand-in server, then MainActivity, then the game's commands
 * through SdkBridge. The app's singletons are cleared before each test, since Robolectric keeps
 * static state between the tests of a run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final Class<?>[] SINGLETONS = {SdkBridge.class, MainActivity.class, AndroidConfig.class,
            GameConfig.class, FirebaseAnalyticsManager.class, Admob.class, Facebook.class, Unity3d.class,
            layaair.game.config.config.class, com.igexin.sdk.PushManager.class,
            com.android.billingclient.api.BillingClient.class, RiverSDKApi.class, SDKInformation.class,
            UserInformation.class, DoRequestUtil.class, ResupplyManager.class, Games37LoginDao.class,
            Games37LoginManagerImpl.class, Games37UserInformation.class, Games37PurchaseManagerImpl.class};

    protected StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isArray()) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? false : null);
                }
            }
        }
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches MainActivity and waits for the engine (or for what stops it). */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle(500);
        return activity;
    }

    /** The game's command, as the engine hands it to the SDK bridge. */
    protected void send(String json) {
        SdkBridge.getInstance().doSomething(SdkBridge.SDKTYPE_37, json);
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    protected boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(10);
        }
        return false;
    }

    /** Runs the main looper for millis, so that what the app answers has arrived. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to the game through ConchJNI.RunJS, as JSON objects. */
    protected List<JSONObject> toGame() {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJNI")) {
            String js = item.msg.substring(item.msg.indexOf("platformToGame("));
            try {
                messages.add(new JSONObject(js.substring("platformToGame(".length(), js.lastIndexOf(')'))));
            } catch (Exception e) {
                throw new AssertionError(item.msg, e);
            }
        }
        return messages;
    }

    /** The CommandType of each message sent to the game, in order. */
    protected List<String> toGameTypes() {
        List<String> types = new ArrayList<>();
        for (JSONObject message : toGame()) {
            types.add(message.optString("CommandType"));
        }
        return types;
    }

    /** The last message of that CommandType sent to the game, or null. */
    protected JSONObject lastToGame(String commandType) {
        JSONObject last = null;
        for (JSONObject message : toGame()) {
            if (commandType.equals(message.optString("CommandType"))) {
                last = message;
            }
        }
        return last;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
