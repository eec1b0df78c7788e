/*
 * Drives the app's command handling from the game side: each test launches the activity, sends
 * JSON commands with send, and checks the replies read through toGame, toGameTypes and lastToGame,
 * along with toasts, log lines and started intents. Sign-in commands go through call, which waits
 * on the loading dialogs those commands show. since slices the reply list so a check sees only
 * replies sent after a given point. Sign-ins reach the game only after COMMANDTYPE_INIT_FINISH,
 * which start sends first. Some tests stop the server to force failures and start a new one on
 * StandInServer.PORT before later calls need it.
 */
package com.alveLor.IdleGods;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class GameCommandsTest extends AppTestBase {
    /**
     * Reply types a sign-in sends to the game; in these tests a finished sign-in answers with
     * PLATFORM, DATA and SDKLOGIN in that order, and a switch to another account puts SWITCH in
     * front of them.
     */
    private static final String PLATFORM = "COMMANDTYPE_ACCOUNT_PLATFORM", DATA = "COMMANDTYPE_SDK_LOGIN_DATA",
            SDKLOGIN = "COMMANDTYPE_SDKLOGIN", SWITCH = "COMMANDTYPE_SWITCH_ACCOUNT";

    /**
     * With login true the sign-in has already answered when this returns, so the caller can read
     * uid right away.
     */
    private void start(boolean login) {
        launch();
        send("{\"CommandType\":\"COMMANDTYPE_INIT_FINISH\"}");
        if (login) {
            call("COMMANDTYPE_LOGIN", "");
        }
    }

    /** Sends the command and waits until the sign-in calls it made (each with its loading dialog) have answered. */
    private void call(String type, String platform) {
        // Counted before sending, so the wait below needs at least one new ProgressDialog; a
        // command that shows none makes waitFor return false and the assertion fail.
        int shown = loadings();
        send("{\"CommandType\":\"" + type + "\",\"type\":\"" + platform + "\"}");
        // Only the latest dialog is checked for being closed, so if another dialog opens after the
        // loading one, the wait depends on that dialog instead.
        assertTrue(waitFor(() -> loadings() > shown && !ShadowDialog.getLatestDialog().isShowing()));
    }

    private int loadings() {
        int n = 0;
        // ShadowDialog lists every dialog shown in the test, closed ones and other dialog types
        // included, so only ProgressDialogs are counted and the count never drops.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += dialog instanceof ProgressDialog ? 1 : 0;
        }
        return n;
    }

    private List<String> since(int n) {
        // n is a reply count taken earlier, so the view holds only later replies; after three
        // replies, since(3) starts at the fourth. An n above the size throws.
        List<String> types = toGameTypes();
        return types.subList(n, types.size());
    }

    private String uid() {
        // Reads the newest DATA reply; before any sign-in there is none, and this throws.
        return lastToGame(DATA).optString("uid");
    }

    private String lastLog(String tag) {
        // With no message logged for the tag, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    private String openedUrl() {
        // getNextStartedActivity takes the intent off the queue, so consecutive calls read
        // consecutive starts; with none started the intent is null and getAction throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void loginAndLogoutReachGameOnlyAfterInitFinishAndRequestDuringSignInIsIgnored() throws Exception {
        // Sign-in before INIT_FINISH: the loading dialog comes and goes, yet neither it nor the
        // logout reaches the game.
        launch();
        call("COMMANDTYPE_LOGIN", "");
        send("{\"CommandType\":\"COMMANDTYPE_LOGOUT\"}");
        assertTrue(toGame().isEmpty());

        send("{\"CommandType\":\"COMMANDTYPE_INIT_FINISH\"}");
        send("{\"CommandType\":\"COMMANDTYPE_REQUEST_SDK_LOGIN\"}");
        // Two requests in a row, yet the assertion below finds a single PLATFORM, DATA, SDKLOGIN
        // triple.
        call("COMMANDTYPE_REQUEST_SDK_LOGIN", "");
        assertEquals(asList(PLATFORM, DATA, SDKLOGIN), toGameTypes());
        JSONObject data = lastToGame(DATA);
        assertEquals("0", lastToGame(PLATFORM).getString("is_fb_bind"));
        assertEquals("1", data.getString("pid"));
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getId(), data.getString("uuid"));
        assertEquals(((SdkGetUiWorker) SdkBridge.getInstance().getSdk(SdkBridge.SDKTYPE_GETUI)).getCID(), data.getString("cid"));
        // verifyURL is rebuilt from the uid, timestamp and sign of the same reply, followed by
        // fixed device and version parts.
        assertEquals("uid=" + data.getString("uid") + "&timeStamp=" + data.getString("timestamp") + "&sign="
                + data.getString("sign") + "&device=Android&ver=1.2", data.getString("verifyURL"));
        assertTrue(data.getString("intent").startsWith("intent:") && data.getString("intent").contains("oppopush"));
        assertEquals("idlegods-push-app", data.getString("pushAppId"));
        for (String key : new String[]{"reportRoot", "agent", "gatewayUrl"}) {
            assertTrue(key, data.getString(key).startsWith("http://127.0.0.1:18437/page/"));
        }

        // the sign-in has ended, so a new request signs in again
        call("COMMANDTYPE_REQUEST_SDK_LOGIN", "");
        // The second sign-in puts its triple at indexes 3 to 5, so the logout after it is index 6.
        assertEquals(asList(PLATFORM, DATA, SDKLOGIN), since(3));
        send("{\"CommandType\":\"COMMANDTYPE_LOGOUT\"}");
        assertEquals(asList("COMMANDTYPE_LOGOUT"), since(6));
    }

    @Test
    public void signInCallsWithoutServerToastTheirMsg() {
        start(false);
        // From here on, every sign-in request fails.
        server.stop();
        for (String[] command : new String[][]{{"COMMANDTYPE_LOGIN", ""}, {"COMMANDTYPE_SWITCH_ACCOUNT", "FACEBOOK_TYPE"},
                {"COMMANDTYPE_SWITCH_ACCOUNT", "GOOGLE_TYPE"}, {"COMMANDTYPE_SWITCH_ACCOUNT", "HUAWEI_TYPE"},
                {"COMMANDTYPE_BIND_ACCOUNT", "FACEBOOK_TYPE"}, {"COMMANDTYPE_UNBIND_ACCOUNT", "FACEBOOK_TYPE"}}) {
            ShadowToast.reset();
            // call still returns, because each command shows and closes its loading dialog even
            // when the request fails; settle(0) gives queued work a turn before the toast is read.
            call(command[0], command[1]);
            settle(0);
            // The platform string is the assertion message, so a failure names the sign-in type;
            // for LOGIN it is empty.
            assertEquals(command[1], DoRequestUtil.NETWORK_ERROR_MSG, ShadowToast.getTextOfLatestToast());
        }
        // None of the failed calls sent anything to the game.
        assertTrue(toGame().isEmpty());

        // the failed sign-in has ended: the game's next request signs in
        server = StandInServer.start(StandInServer.PORT);
        call("COMMANDTYPE_REQUEST_SDK_LOGIN", "");
        assertEquals(asList(PLATFORM, DATA, SDKLOGIN), toGameTypes());
    }

    @Test
    public void switchAccountToSameOrAnotherAccount() throws Exception {
        start(true);
        // The guest's uid, compared at the end after the last switch returns by FACEBOOK.
        String guest = uid();
        call("COMMANDTYPE_BIND_ACCOUNT", "FACEBOOK_TYPE");
        assertEquals("1", lastToGame(PLATFORM).getString("is_fb_bind"));
        assertEquals("Binding Success", ShadowToast.getTextOfLatestToast());

        // Even indexes target the account already signed in and odd ones a different account:
        // FACEBOOK is bound to the guest, GOOGLE and then HUAWEI move to new accounts, and the
        // final FACEBOOK goes back to the guest.
        String[] types = {"FACEBOOK_TYPE", "GOOGLE_TYPE", "GOOGLE_TYPE", "HUAWEI_TYPE", "HUAWEI_TYPE", "FACEBOOK_TYPE"};
        for (int i = 0; i < types.length; i++) {
            ShadowToast.reset();
            // Reply count before the switch, so since(n) holds only this switch's replies.
            int n = toGame().size();
            String before = uid();
            call("COMMANDTYPE_SWITCH_ACCOUNT", types[i]);
            settle(0);
            if (i % 2 == 0) {
                assertEquals(types[i], "Same account, no need to switch", ShadowToast.getTextOfLatestToast());
                assertTrue(since(n).isEmpty());
            } else {
                assertEquals(types[i], asList(SWITCH, PLATFORM, DATA, SDKLOGIN), since(n));
                assertNotEquals(before, uid());
            }
        }
        assertEquals(guest, uid());
    }

    @Test
    public void unbindSendsBindStateAndSignsInAgainWhenLoggedOut() throws Exception {
        start(true);
        String guest = uid();
        call("COMMANDTYPE_BIND_ACCOUNT", "FACEBOOK_TYPE");
        call("COMMANDTYPE_BIND_ACCOUNT", "GOOGLE_TYPE");
        call("COMMANDTYPE_SWITCH_ACCOUNT", "FACEBOOK_TYPE");
        assertEquals("1", lastToGame(PLATFORM).getString("is_gp_bind"));

        int n = toGame().size();
        call("COMMANDTYPE_UNBIND_ACCOUNT", "GOOGLE_TYPE");
        // Unbinding GOOGLE while another platform is in use sends just one PLATFORM reply with the
        // new bind flags.
        assertEquals(asList(PLATFORM), since(n));
        assertEquals("0", lastToGame(PLATFORM).getString("is_gp_bind"));
        assertEquals("1", lastToGame(PLATFORM).getString("is_fb_bind"));

        // the account signed in with FACEBOOK: unbinding it logs out, and the guest signs in again
        n = toGame().size();
        call("COMMANDTYPE_UNBIND_ACCOUNT", "FACEBOOK_TYPE");
        assertEquals(asList(PLATFORM, SWITCH, PLATFORM, DATA, SDKLOGIN), since(n));
        // The first new reply already shows FACEBOOK unbound, before the switch back to the guest.
        assertEquals("0", toGame().get(n).getString("is_fb_bind"));
        assertEquals(guest, uid());
    }

    @Test
    public void eventsAndPay() {
        start(false);
        send("{\"CommandType\":\"COMMANDTYPE_CREATE\"}");
        // CREATE, UPGRADE and PAY each log an AppsFlyer level event; UPGRADE logs drlevel from the
        // command, here 12, while CREATE and PAY log fixed values.
        assertEquals("af_level_achieved {af_level=10002}", lastLog("AppsFlyer"));
        send("{\"CommandType\":\"COMMANDTYPE_UPGRADE\",\"dsid\":\"s_1\",\"dsname\":\"O\",\"drid\":\"r1\",\"drname\":\"Zeus\",\"drlevel\":\"12\"}");
        assertEquals("af_level_achieved {af_level=12}", lastLog("AppsFlyer"));
        send("{\"CommandType\":\"COMMANDTYPE_LOGEVENT\",\"name\":\"tutorial_done\",\"param\":\"step_5\"}");
        // The Firebase line starts with the event name and carries the param value somewhere after
        // it.
        assertTrue(lastLog("FirebaseAnalytics").matches("tutorial_done .*param=step_5.*"));

        send("{\"CommandType\":\"COMMANDTYPE_PAY\",\"doid\":\"o1\",\"dpt\":\"0.99\",\"dcn\":\"USD\",\"dsid\":\"s_1\",\"dsname\":\"O\","
                + "\"dext\":\"x\",\"drid\":\"r1\",\"drname\":\"Zeus\",\"drlevel\":\"12\",\"dmoney\":\"3\",\"dradio\":\"1\",\"productId\":\"gem_1\"}");
        assertEquals("af_level_achieved {af_level=10001}", lastLog("AppsFlyer"));
        // The billing toast is not there right after send, so the test waits for it.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() > 0));
        assertEquals("Google Play billing is unavailable on this device, gem_1 was not bought", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subInfoReachesFaqPageInWebView() {
        start(true);
        send("{\"CommandType\":\"COMMANDTYPE_SUBINFON\",\"dsid\":\"s_1005\",\"dsname\":\"O\",\"drid\":\"r1001\",\"drname\":\"Zeus\","
                + "\"drlevel\":\"12\",\"dmoney\":\"3\",\"dgname\":\"T\",\"dvlevel\":\"1\"}");
        send("{\"CommandType\":\"COMMANDTYPE_FAQ\"}");
        // FAQ starts WebViewActivity; the test builds that activity from the same intent and reads
        // the URL loaded by its WebView, the first child of the content view.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Uri url = Uri.parse(shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        assertEquals("/page/faq", url.getPath());
        // serverId is dsid without its s_ prefix, so 's_1005' gives '1005', and userId is the
        // signed-in uid; the page URL therefore takes data from both SUBINFON and the login.
        assertEquals("1005", url.getQueryParameter("serverId"));
        assertEquals("Zeus", url.getQueryParameter("roleName"));
        assertEquals(uid(), url.getQueryParameter("userId"));
    }

    @Test
    public void shareAndBrowserCommands() {
        start(false);
        String share = "{\"CommandType\":\"COMMANDTYPE_SHARE\",\"dsid\":\"s_1005\",\"drid\":\"r1001\",\"drname\":\"Zeus\"}";
        send(share);
        assertTrue(waitFor(() -> "Sharing Success".equals(ShadowToast.getTextOfLatestToast())));
        // With the server stopped, the same share ends in the failure toast; a new server is then
        // started on the same port for the rest of the test.
        server.stop();
        send(share);
        assertTrue(waitFor(() -> "Sharing Failed".equals(ShadowToast.getTextOfLatestToast())));
        server = StandInServer.start(StandInServer.PORT);

        send("{\"CommandType\":\"COMMANDTYPE_OD\",\"url\":\"http://127.0.0.1:18437/page/news\"}");
        // OD opens the url from the command in a VIEW intent.
        assertEquals("http://127.0.0.1:18437/page/news", openedUrl());
        send("{\"CommandType\":\"COMMANDTYPE_OPENUPDATEURL\"}");
        // OPENUPDATEURL carries no url and opens GameConfig's update URL, which the config loaded
        // at launch set.
        assertEquals(GameConfig.getInstance().sUpdateURL, openedUrl());
        assertEquals("http://127.0.0.1:18437/page/upgrade", GameConfig.getInstance().sUpdateURL);
    }

    @Test
    public void translateSendsLatestAnswerJoined() throws Exception {
        start(false);
        String url = "http://127.0.0.1:18437/translate?q=";
        // Two requests in flight; the assertions below expect an answer only to the later one.
        send("{\"CommandType\":\"COMMANDTYPE_TRANSLATE\",\"url\":\"" + url + "Old.\",\"msg\":\"Old.\"}");
        send("{\"CommandType\":\"COMMANDTYPE_TRANSLATE\",\"url\":\"" + url + "Hi%20there.%20Bye!\",\"msg\":\"Hi there. Bye!\"}");
        // Waits for that answer before sending two requests, each lacking either url or msg.
        assertTrue(waitFor(() -> lastToGame("COMMANDTYPE_TRANSLATE") != null));
        send("{\"CommandType\":\"COMMANDTYPE_TRANSLATE\",\"url\":\"" + url + "No.\"}");
        send("{\"CommandType\":\"COMMANDTYPE_TRANSLATE\",\"msg\":\"No.\"}");
        settle(1000);
        // After a second of settling the game holds exactly one reply: the earlier request and the
        // incomplete ones sent nothing.
        assertEquals(1, toGame().size());
        assertEquals("Hi there. Bye!", lastToGame("COMMANDTYPE_TRANSLATE").getString("msg"));
        // Both fields carry the later request's text; nothing from the earlier request appears.
        assertEquals("Hi there. Bye!", lastToGame("COMMANDTYPE_TRANSLATE").getString("res"));
    }
}
