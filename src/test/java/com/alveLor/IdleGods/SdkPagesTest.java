/*
 * Tests the SDK web pages on the running app: that each page opens on its signed address, and how
 * the JavaScript interface a page gets as sdkCtrl answers initPageInfo, bindAccount,
 * switchAccount, openBrowser and the payment calls. Helpers sign in through the game's commands,
 * then build WebViewActivity from the intent the activity started. A page's answer is read from
 * the last JavaScript run on its WebView, which has the form cb({...}). The field page is replaced
 * by every ctrl call, so web, js and answer always read the page built last.
 */
package com.alveLor.IdleGods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.model.Games37JSMethod;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SdkPagesTest extends AppTestBase {
    private static final String HOST = "http://127.0.0.1:18437/page/";
    /**
     * The start of a request naming callback "cb"; callers close it with "}" or add fields after a
     * comma, so the page answers through cb(...), which answer parses.
     */
    private static final String CB = "{\"callback\":\"cb\"";
    private final Games37LoginDao dao = Games37LoginDao.getInstance();
    private WebViewActivity page;

    /**
     * Waits for the stored user-center URL as well as the login data, because the ACCOUNT page's
     * map stays empty, and so opens nothing, until that URL is stored.
     */
    private void signIn() {
        launch();
        send("{\"CommandType\":\"COMMANDTYPE_INIT_FINISH\"}");
        send("{\"CommandType\":\"COMMANDTYPE_LOGIN\"}");
        assertTrue(waitFor(() -> lastToGame("COMMANDTYPE_SDK_LOGIN_DATA") != null
                && !dao.getUserCenterUrl(activity).isEmpty()));
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call gives the next activity
     * started from that activity, or null once none is left.
     */
    private Intent opened(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Shows the page the intent names; its sdkCtrl. */
    private Games37JSMethod ctrl(Intent intent) {
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The cast holds only if the page registered a Games37JSMethod under the name "sdkCtrl".
        return (Games37JSMethod) shadowOf(web()).getJavascriptInterface("sdkCtrl");
    }

    private Games37JSMethod open(WebType type) {
        Games37WebViewUtils.openWebView(activity, type, null);
        return ctrl(opened(activity));
    }

    private WebView web() {
        // Takes the WebView to be the first child of the page's content view.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String js() {
        return shadowOf(web()).getLastEvaluatedJavascript();
    }

    /** The argument of the page's last answer, to its callback cb. */
    private JSONObject answer() throws Exception {
        assertTrue(js().startsWith("cb("));
        // Drops the 3 characters of "cb(" and the closing parenthesis: cb({"result":"1"}) gives
        // {"result":"1"}.
        return new JSONObject(js().substring(3, js().length() - 1));
    }

    private static String fbBind(JSONObject answer) throws Exception {
        // Reads is_bind of the second bind_info entry, which these tests treat as the fb binding.
        return answer.getJSONObject("data").getJSONArray("bind_info").getJSONObject(1).getString("is_bind");
    }

    private static String buying() {
        // The shown purchase view's first child is the TextView Games37PurchaseView adds, so this
        // gives its text while a purchase is shown and null otherwise.
        return RiverSDKApi.getShownView() == null ? null
                : ((TextView) RiverSDKApi.getShownView().getChildAt(0)).getText().toString();
    }

    @Test
    public void eachPageOpensOnItsUrlWithSignedQuery() {
        signIn();
        String[] paths = {"faq", "recharge", "select_recharge", "bbs", "account"};
        // paths is indexed by WebType ordinal, so it must list the pages in the order WebType
        // declares them.
        for (WebType type : WebType.values()) {
            Games37WebViewUtils.openWebView(activity, type, null);
            Uri url = Uri.parse(opened(activity).getStringExtra("URL"));
            assertEquals(HOST + paths[type.ordinal()], url.buildUpon().clearQuery().build().toString());
            assertEquals(dao.getLoginAccount(activity), url.getQueryParameter("loginAccount"));
            // Recomputes the page sign as MD5 of the configured values, the user id and the URL's
            // own timeStamp, so it matches whatever time the query was built at.
            assertEquals(MD5Util.getMd5("1001" + dao.getUserId(activity) + url.getQueryParameter("timeStamp")
                    + "idlegods-standin-app-key"), url.getQueryParameter("sign"));
        }
        PurchaseInfo order = new PurchaseInfo("r1", "Zeus", "12", "1005", "gem_1", "o1", "", 0);
        // A select-recharge page carries the order in the purchase_info extra as well as its URL.
        Games37WebViewUtils.openSelectPaymentWebView(activity, WebType.SELECT_RECHARGE, order, null);
        assertEquals("gem_1", ((PurchaseInfo) opened(activity).getSerializableExtra("purchase_info")).getProductId());
    }

    @Test
    public void pageWithoutUrlOpensNothing() {
        launch();
        Games37WebViewUtils.getUserCenterUrl(activity); // no account yet: the server refuses
        settle(1000);
        // Without a stored user-center URL the ACCOUNT map is empty, and an emptied FAQ_URL does
        // the same for FAQ, so neither starts an activity.
        Games37WebViewUtils.openWebView(activity, WebType.ACCOUNT, null);
        SDKInformation.getInstance().getSdkConfigMap().putStringData("FAQ_URL", "");
        send("{\"CommandType\":\"COMMANDTYPE_FAQ\"}");
        assertNull(opened(activity));
    }

    @Test
    public void initPageInfoAnswersBindAndUserInfo() throws Exception {
        signIn();
        send("{\"CommandType\":\"COMMANDTYPE_FAQ\"}");
        Intent faq = opened(activity);
        Games37JSMethod ctrl = ctrl(faq);
        assertEquals(faq.getStringExtra("URL"), shadowOf(web()).getLastLoadedUrl());
        // An empty, malformed or callback-less request is dropped without answering, so no
        // JavaScript has been run.
        ctrl.initPageInfo("");
        ctrl.initPageInfo("{bad");
        ctrl.initPageInfo("{}");
        assertNull(js());
        ctrl.initPageInfo(CB + "}");
        JSONObject answer = answer();
        assertEquals("1", answer.getString("result"));
        assertEquals(dao.getLoginAccount(activity),
                answer.getJSONObject("data").getJSONObject("user_info").getString("loginAccount"));
        // The answer's user_info carries the signed-in account's loginAccount.
        assertEquals("0", fbBind(answer)); // read from the store
    }

    @Test
    public void bindAnswersNewBindInfoOrFailureCode() throws Exception {
        signIn();
        Games37JSMethod ctrl = open(WebType.ACCOUNT);
        ctrl.bindAccount(CB + "}"); // no type: no bind, no answer
        // Gives a request time to arrive, so the null below shows that no answer came at all.
        settle(300);
        assertNull(js());
        ctrl.initPageInfo(CB + "}");
        assertEquals("0", fbBind(answer()));
        ctrl.bindAccount(CB + ",\"type\":\"fb\"}");
        assertTrue(waitFor(() -> js().contains("bind success")));
        assertEquals("1", answer().getString("result"));
        assertEquals("1", fbBind(answer())); // the cached "0" was reset
        // Binding a type that is already bound answers result "0" with a message saying so.
        ctrl.bindAccount(CB + ",\"type\":\"fb\"}");
        assertTrue(waitFor(() -> js().contains("already")));
        assertEquals("0", answer().getString("result"));
    }

    @Test
    public void switchAccountAnswersTellsGameAndClosesPage() throws Exception {
        signIn();
        String uid = lastToGame("COMMANDTYPE_SDK_LOGIN_DATA").getString("uid");
        Games37JSMethod ctrl = open(WebType.ACCOUNT);
        ctrl.switchAccount("{bad");
        ctrl.switchAccount(CB + ",\"type\":\"tw\"}"); // unknown type: the server refuses
        assertTrue(waitFor(() -> js() != null));
        assertEquals("0", answer().getString("result"));
        // A refused switch leaves the page open; only a successful one closes it.
        assertFalse(page.isFinishing());
        ctrl.switchAccount(CB + ",\"type\":\"fb\"}");
        assertTrue(waitFor(page::isFinishing));
        assertEquals("1", answer().getString("result"));
        assertEquals("1", fbBind(answer()));
        // The switch signs in a different account and sends the game new login data.
        assertNotEquals(uid, lastToGame("COMMANDTYPE_SDK_LOGIN_DATA").getString("uid"));
    }

    @Test
    public void openBrowserOpensSessionUrlSignedWithPassportKey() {
        signIn();
        String account = dao.getLoginAccount(activity);
        Games37JSMethod ctrl = open(WebType.FAQ);
        // A malformed request opens no browser.
        ctrl.openBrowser("{bad");
        assertNull(opened(page));
        ctrl.openBrowser("{\"url\":\"" + HOST + "news\"}");
        Intent browser = opened(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri url = browser.getData();
        assertEquals("mpassport.portal.example", url.getHost());
        assertEquals(account, url.getQueryParameter("loginAccount"));
        // The browser goes to the portal host with token = MD5(account + timeStamp + passport
        // key), forwarding the requested page with the account added to its query.
        assertEquals(MD5Util.getMd5(account + url.getQueryParameter("timeStamp") + "idlegods-standin-passport-key"),
                url.getQueryParameter("token"));
        Uri forward = Uri.parse(url.getQueryParameter("forward"));
        assertEquals(HOST + "news", forward.buildUpon().clearQuery().build().toString());
        assertEquals(account, forward.getQueryParameter("loginAccount"));
    }

    @Test
    public void paymentCallsOpenRechargeOrStartPurchaseAndClosePage() {
        signIn();
        Games37JSMethod ctrl = open(WebType.BBS);
        // openThirdPayment opens the recharge page from the current page and closes the current
        // one.
        ctrl.openThirdPayment();
        assertTrue(opened(page).getStringExtra("URL").startsWith(HOST + "recharge?"));
        assertTrue(page.isFinishing());

        ctrl = open(WebType.RECHARGE);
        ctrl.RvSDKInAppPurchase("{bad");
        // A recharge page opened without an order buys nothing when the request has no productId,
        // and stays open.
        ctrl.RvSDKInAppPurchase(""); // no order of its own
        assertNull(buying());
        assertFalse(page.isFinishing());
        // A request with a productId starts that purchase at once, over the game, and closes the
        // page.
        ctrl.RvSDKInAppPurchase("{\"productId\":\"gem_2\"}");
        assertEquals("Purchasing gem_2\u2026", buying());
        assertTrue(page.isFinishing());

        settle(0); // the stand-in billing answers unpaid
        PurchaseInfo order = new PurchaseInfo("r1", "Zeus", "12", "1005", "gem_1", "o1", "", 0);
        Games37WebViewUtils.openSelectPaymentWebView(activity, WebType.SELECT_RECHARGE, order, null);
        // A page that was opened with an order buys that order on an empty request.
        ctrl(opened(activity)).RvSDKInAppPurchase("");
        assertEquals("Purchasing gem_1\u2026", buying());
        assertTrue(page.isFinishing());
    }
}
