/*
 * Follows a purchase from the PAY command through the shown purchase view, billing, server
 * verification and the resupply flow, which retries undelivered orders stored on the device.
 * BillingClient.setPaidForTest(true) makes billing report a payment; without it, PAY ends in the
 * billing-unavailable toast. Stopping the server makes verification fail, which stores a record
 * and opens a ResupplyDialog. records reads what is stored, and nextDialog waits for each new
 * dialog in turn. Outcomes are read from Firebase log counts, toasts, RiverSDKApi.getShownView and
 * the stored records.
 */
package com.alveLor.IdleGods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.app.es.R;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.purchase.huawei.presenter.HuaweiPurchasePresenter;
import com.lanrato.riversdk.core.purchase.huawei.view.HuaweiPurchaseView;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class PurchaseTest extends AppTestBase {
    /**
     * One purchase of product p1; p1 appears in the purchase view text and in the Success and Fail
     * analytics events counted below.
     */
    private static final String PAY = "{\"CommandType\":\"COMMANDTYPE_PAY\",\"doid\":\"o1\",\"dpt\":\"0.99\",\"dcn\":\"USD\","
            + "\"dsid\":\"s_1005\",\"dsname\":\"Olympus\",\"dext\":\"x\",\"drid\":\"r1\",\"drname\":\"Zeus\",\"drlevel\":\"12\","
            + "\"dmoney\":\"300\",\"dradio\":\"1\",\"productId\":\"p1\",\"purchaseType\":0}";
    private static final String RESUPPLY_URL = "http://127.0.0.1:18437/pay/resupply";

    private void signIn() {
        send("{\"CommandType\":\"COMMANDTYPE_INIT_FINISH\"}");
        // Counts DATA replies before LOGIN, so the wait also works for a second sign-in in the
        // same test, when earlier replies are already there.
        int n = Collections.frequency(toGameTypes(), "COMMANDTYPE_SDK_LOGIN_DATA");
        send("{\"CommandType\":\"COMMANDTYPE_LOGIN\"}");
        assertTrue(waitFor(() -> Collections.frequency(toGameTypes(), "COMMANDTYPE_SDK_LOGIN_DATA") > n));
    }

    private static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(i -> i.msg.contains(text)).count();
    }

    /** Waits for a ResupplyDialog other than previous to show. */
    private Dialog nextDialog(Dialog previous) {
        // previous is compared by identity, so a dialog already seen does not count; null accepts
        // the first ResupplyDialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResupplyDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.r1_resupply_content)).getText().toString();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle(0);
    }

    private static List<ResupplyPurchaseInfo> records() {
        return PurchaseFileUtils.getAllPurchaseInfo(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unpaidPurchaseShowsViewThenReportsBillingMessage() {
        launch();
        signIn();
        send(PAY);
        // The purchase view is attached straight to the activity's content view while billing
        // runs.
        IView view = RiverSDKApi.getShownView();
        assertTrue(view instanceof Games37PurchaseView);
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        assertEquals("Purchasing p1\u2026", ((TextView) view.getChildAt(0)).getText().toString());

        assertTrue(waitFor(() -> logs("FirebaseAnalytics", "p1_Fail") == 1));
        assertEquals("Google Play billing is unavailable on this device, p1 was not bought", ShadowToast.getTextOfLatestToast());
        assertEquals(1, logs("IdleGods", "Google内购启动异常")); // code 10003
        // After the failure the view is detached and no longer returned as the shown view.
        assertNull(view.getParent());
        assertNull(RiverSDKApi.getShownView());
    }

    @Test
    public void paidPurchaseIsVerifiedAndAnswersSuccessWithProduct() {
        BillingClient.setPaidForTest(true);
        launch();
        signIn();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ResupplyDialog); // nothing stored, nothing offered
        send(PAY);
        assertTrue(waitFor(() -> logs("FirebaseAnalytics", "p1_Success") == 1));
        assertNull(RiverSDKApi.getShownView());
        // A verified purchase leaves no stored record.
        assertTrue(records().isEmpty());
    }

    @Test
    public void failedVerifyOpensResupplyWhoseConfirmDelivers() {
        BillingClient.setPaidForTest(true);
        launch();
        signIn();
        // With the server down, verification after payment fails.
        server.stop();
        send(PAY);
        Dialog resupply = nextDialog(null);
        assertEquals(activity.getString(R.string.r1_sdk_purchase_resupply_tips), text(resupply));
        IView view = RiverSDKApi.getShownView();
        // The purchase view stays attached but hidden while the dialog is open.
        assertEquals(View.INVISIBLE, view.getVisibility());
        // The unverified order is stored on the device.
        assertEquals(1, records().size());

        // a fresh server gives the first account the same userId again
        server = StandInServer.start(StandInServer.PORT);
        signIn();
        // The dialog from before the sign-in is still open; confirming it delivers the stored
        // order, deletes the record and detaches the view.
        click(resupply, R.id.r1_resupply_confirm);
        assertTrue(waitFor(() -> logs("FirebaseAnalytics", "p1_Success") == 1));
        assertTrue(records().isEmpty());
        assertNull(view.getParent());
    }

    @Test
    public void recreatedActivityDoesNotBuyShownPurchaseAgain() {
        BillingClient.setPaidForTest(true);
        launch();
        signIn();
        server.stop();
        send(PAY);
        nextDialog(null);
        // Recreating the activity while the dialog shows does not start the purchase again: there
        // is still one verify failure and one record.
        controller.recreate();
        settle(500);
        assertEquals(1, logs("Games37PurchasePresenter", "verify failed"));
        assertEquals(1, records().size());
    }

    @Test
    public void resupplyFailingThreeTimesKeepsOrderAndOffersContactService() {
        BillingClient.setPaidForTest(true);
        launch();
        signIn();
        server.stop();
        String contact = activity.getString(R.string.r1_sdk_contact_service_tips);
        // The first round dismisses the contact dialog with confirm, the second with cancel.
        int[] buttons = {R.id.r1_resupply_confirm, R.id.r1_resupply_cancel};
        for (int i = 0; i < 2; i++) {
            // The dialog from the previous round goes to nextDialog, so it is not mistaken for the
            // new one.
            Dialog previous = ShadowDialog.getLatestDialog();
            send(PAY);
            Dialog resupply = nextDialog(previous);
            long errors = logs("ResupplyTask", "callbackError");
            click(resupply, R.id.r1_resupply_confirm);
            Dialog remind = nextDialog(resupply);
            // One confirm makes three failed delivery attempts before the contact-service dialog
            // appears.
            assertEquals(errors + 3, logs("ResupplyTask", "callbackError"));
            assertEquals(contact, text(remind));
            // Records pile up: the first round's order is still stored during the second round,
            // giving 1 and then 2.
            assertEquals(i + 1, records().size());

            click(remind, buttons[i]);
            // Copied to a final local so the lambda can use it.
            final int fails = i + 1;
            assertTrue(waitFor(() -> logs("FirebaseAnalytics", "p1_Fail") == fails));
            // Confirm leaves the contact text as the toast; cancel shows the network error.
            assertEquals(i == 0 ? contact : "Network error, please try again later", ShadowToast.getTextOfLatestToast());
            assertNull(RiverSDKApi.getShownView());
        }
        // Neither round finishes the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedResupplyWithoutActionFinishesActivity() {
        launch();
        // Shown directly with empty parameters, so delivery fails; with null as the last argument,
        // cancelling the follow-up dialog finishes the activity, unlike the PAY rounds above.
        ResupplyManager.getInstance().showPurchaseResupplyDialog(activity,
                new ResupplyPurchaseInfo(RESUPPLY_URL, new HashMap<>(), "unsigned"), null);
        Dialog resupply = nextDialog(null);
        click(resupply, R.id.r1_resupply_confirm);
        click(nextDialog(resupply), R.id.r1_resupply_cancel);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedOrdersAreOfferedAfterSignInAndDeliveredOrKept() {
        for (String user : new String[]{"100001", "1"}) { // the first account's userId, an unknown one
            Map<String, String> params = new HashMap<>();
            params.put("gid", "1001");
            params.put("pid", "1");
            params.put("timeStamp", "1");
            // Both records carry the same sign and differ only in userId and purchaseToken.
            params.put("sign", MD5Util.getMd5("100111idlegods-standin-app-key"));
            params.put("userId", user);
            params.put("purchaseToken", "t" + user);
            PurchaseFileUtils.saveDataInFile(RuntimeEnvironment.getApplication(),
                    new ResupplyPurchaseInfo(RESUPPLY_URL, params, "order" + user));
        }
        launch();
        signIn();
        Dialog offer = nextDialog(null);
        assertEquals(activity.getString(R.string.r1_sdk_ingame_resupply_tips), text(offer));
        // This offer has no cancel button.
        assertEquals(View.GONE, offer.findViewById(R.id.r1_resupply_cancel).getVisibility());
        click(offer, R.id.r1_resupply_confirm);
        // The record for the signed-in account is delivered once, and the other one fails three
        // times.
        assertTrue(waitFor(() -> logs("ResupplyTask", "callbackSuccess") == 1 && logs("ResupplyTask", "callbackError") == 3));
        assertEquals(1, records().size());
        // Only the record for the unknown userId is kept.
        assertEquals("order1", records().get(0).getFileName());
    }

    @Test
    public void shownPurchaseViewHandsActivityEventsToPresenter() throws Exception {
        launch();
        signIn();
        send(PAY);
        HuaweiPurchaseView view = (HuaweiPurchaseView) RiverSDKApi.getShownView();
        final List<String> events = new ArrayList<>();
        Field presenter = HuaweiPurchaseView.class.getDeclaredField("mPresenter");
        presenter.setAccessible(true);
        // Swaps the view's presenter for one that records each lifecycle call it receives.
        presenter.set(view, new HuaweiPurchasePresenter() {
            public void onCreate(Activity a) { events.add("create"); }
            public void onStart(Activity a) { events.add("start"); }
            public void onResume(Activity a) { events.add("resume"); }
            public void onPause(Activity a) { events.add("pause"); }
            public void onStop(Activity a) { events.add("stop"); }
            public void onRestart(Activity a) { events.add("restart"); }
            public void onActivityResult(Activity a, int request, int result, Intent data) { events.add("result" + request); }
        });
        controller.pause().stop().restart().resume();
        activity.onActivityResult(7, 0, null);
        // The activity callbacks reached the presenter in order, restart followed by start, and
        // the result kept its request code.
        assertEquals("[pause, stop, restart, start, resume, result7]", events.toString());

        // Billing is not paid here, so the purchase ends and the shown view is cleared.
        assertTrue(waitFor(() -> RiverSDKApi.getShownView() == null));
        controller.pause();
        // With the view gone, a pause no longer reaches the presenter.
        assertEquals(6, events.size());
    }
}
