/*
 * Covers start-up of MainActivity: reading settings, fetching the game config from the server and
 * starting the engine, plus the network, update, lifecycle and SDK paths around it. engineShown
 * looks for the TextView beginning with "Game: " that marks a started engine. logs collects
 * messages by tag, so a test can check what the engine, analytics and ad SDKs logged and in which
 * order. Several tests change shared singletons such as config and GameConfig, or replace the
 * server on StandInServer.PORT, so each test sets the state it needs after launching.
 */
package com.alveLor.IdleGods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import layaair.game.config.config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class LaunchTest extends AppTestBase {
    private static final String NETWORK_ERROR = "Network error, please check the network and try again.";

    private boolean engineShown() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // True only when that TextView is the first child and its text starts with "Game: "; an
        // empty content view gives false.
        return content.getChildCount() > 0 && content.getChildAt(0) instanceof TextView
                && ((TextView) content.getChildAt(0)).getText().toString().startsWith("Game: ");
    }

    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchReadsSettingsFetchesConfigAndStartsEngine() {
        launch();
        assertTrue(waitFor(this::engineShown));
        assertEquals("1.2", AndroidConfig.getInstance().sPlatformVersion);
        assertTrue(GameConfig.getInstance().bReady);
        assertEquals("http://127.0.0.1:18437/page/upgrade", GameConfig.getInstance().sUpdateURL);
        // The engine text ends with AndroidConfig's update URL, read during launch.
        assertEquals("Game: " + AndroidConfig.getInstance().sUpdateUrl,
                ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        // The first GameEngine line records localize=false.
        assertTrue(logs("GameEngine").get(0).contains("localize=false"));
    }

    @Test
    public void configThatDoesNotParseShowsToastAndStopsThere() {
        launch();
        assertTrue(waitFor(this::engineShown));
        // Both inputs fail: one is not JSON, and the other is JSON holding only ShareTitle, so
        // parsing needs more than that key.
        for (String bad : new String[]{"not json", "{\"ShareTitle\":\"t\"}"}) {
            ShadowToast.reset();
            assertFalse(GameConfig.getInstance().resolveNetConfigProperties(bad));
            assertEquals("Application profile parsing failed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void configArrivingAfterCloseIsDropped() throws Exception {
        // Frees the port so the held server below can answer config requests instead.
        server.stop();
        CountDownLatch closed = new CountDownLatch(1);
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.PORT), 0);
        // A cached pool lets other requests be served while the config handler waits on the latch.
        held.setExecutor(Executors.newCachedThreadPool());
        held.createContext("/config/game.json", exchange -> {
            try (InputStream in = StandInServer.class.getResourceAsStream("game_config.json")) {
                // The config reply is held back until the activity has been destroyed.
                closed.await();
                byte[] body = in.readAllBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so the interrupt is wrapped in one.
                throw new IOException(e);
            }
            exchange.close();
        });
        held.start();
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.pause().stop().destroy();
            closed.countDown();
            settle(1000);
            // The config that arrives after destroy starts nothing: the engine logged no line.
            assertTrue(logs("GameEngine").isEmpty());
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            held.stop(0);
        }
    }

    @Test
    public void noNetworkShowsToastAndNoEngine() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        settle(1000);
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(engineShown());
    }

    @Test
    public void networkCheckAsksForSettingsAndChecksAgainOnReturn() {
        launch();
        assertTrue(waitFor(this::engineShown));
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // Turns the network check on for the next checkApkUpdate; answers collects whatever the
        // callback receives.
        config.GetInstance().m_bCheckNetwork = true;
        final List<Integer> answers = new ArrayList<>();
        activity.checkApkUpdate(activity, answers::add);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否对网络进行设置?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(MainActivity.AR_CHECK_UPDATE, settings.requestCode);
        // Choosing settings starts the wireless settings screen for a result with AR_CHECK_UPDATE,
        // and the callback has no answer yet.
        assertTrue(answers.isEmpty());

        // back from the settings: config.ini is read again (no network check there) and the engine starts again
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        // Two init lines in total: one from the launch and one after the settings result.
        assertEquals(2, logs("GameEngine").stream().filter(m -> m.startsWith("init")).count());

        config.GetInstance().m_bCheckNetwork = true;
        activity.checkApkUpdate(activity, answers::add);
        // The negative button finishes the activity instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handledUpdateStartsEngineOnlyOnOne() {
        launch();
        assertTrue(waitFor(this::engineShown));
        final List<Integer> answers = new ArrayList<>();
        ValueCallback<Integer> callback = answers::add;
        // config.init reads key=value lines: first IsHandleUpdateAPK=1 with an empty update URL,
        // then only an update URL.
        config.GetInstance().init(new ByteArrayInputStream("IsHandleUpdateAPK=1\nApkUpdateUrl=\n".getBytes()));
        activity.checkApkUpdate(activity, callback);
        config.GetInstance().init(new ByteArrayInputStream("ApkUpdateUrl=http://127.0.0.1:18437/game.apk\n".getBytes()));
        activity.checkApkUpdate(activity, callback);
        // The first setup answers 1 and the second 0, in that order.
        assertEquals("[1, 0]", answers.toString());
    }

    @Test
    public void lifecycleReachesEngineAndBackTwiceFinishes() {
        launch();
        assertTrue(waitFor(this::engineShown));
        controller.pause().resume();
        List<String> engineLogs = logs("GameEngine");
        // The last two engine lines follow the pause and the resume, in that order.
        assertEquals("onPause", engineLogs.get(engineLogs.size() - 2));
        assertEquals("onResume", engineLogs.get(engineLogs.size() - 1));
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(m -> m.startsWith("Idle_OnPause")));

        // The first back press leaves the activity running; only the second finishes it.
        pressBack();
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void sdkStartsWorkersAdsAndAnalytics() throws Exception {
        launch();
        Sdk37Worker worker = (Sdk37Worker) SdkBridge.getInstance().getSdk(SdkBridge.SDKTYPE_37);
        // pid is private, so it is read by reflection; its value matches the pid that the sign-in
        // data carries.
        java.lang.reflect.Field pid = Sdk37Worker.class.getDeclaredField("pid");
        pid.setAccessible(true);
        assertEquals("1", pid.get(worker));
        assertNotNull(((SdkGetUiWorker) SdkBridge.getInstance().getSdk(SdkBridge.SDKTYPE_GETUI)).getCID());
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(m -> m.startsWith("Idle_SqSdkInitSuccess")));
        // Each ad SDK's first log line reports that it initialized.
        for (String ads : new String[]{"MobileAds", "AudienceNetworkAds", "UnityAds"}) {
            assertTrue(logs(ads).get(0).startsWith("initialized"));
        }
    }

    @Test
    public void sdkInitFailureRetriesFourTimes() {
        launch();
        // With the activity finishing, a new SDK init fails; settle(100) lets the attempts run,
        // and the toast count shows four failures.
        activity.finish();
        ShadowToast.reset();
        SdkBridge.getInstance().getSdk(SdkBridge.SDKTYPE_37).init();
        settle(100);
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("FAILED", ShadowToast.getTextOfLatestToast());
    }
}
