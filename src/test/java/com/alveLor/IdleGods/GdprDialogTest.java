/*
 * Checks the consent dialog shown at launch. Agreeing takes two right-button clicks, the first
 * moving the text from the protocol page to the privacy page and the second closing the dialog,
 * while declining opens an exit prompt that can be dismissed. termState reads the stored term
 * state, which is 1 while the dialog is pending and 0 after agreement, and a second launch shows
 * whether the dialog comes back.
 */
package com.alveLor.IdleGods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.view.CustomDialog;
import com.lanrato.riversdk.games37.view.GDPRDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GdprDialogTest extends AppTestBase {

    /**
     * Collects every GDPRDialog shown in the test, closed ones included, so a launch that shows it
     * again raises the size.
     */
    private static List<Dialog> gdprShown() {
        return ShadowDialog.getShownDialogs().stream().filter(GDPRDialog.class::isInstance).collect(Collectors.toList());
    }

    private void click(Dialog dialog, String button) {
        // The button id is looked up by resource name at runtime; settle(0) lets the click's
        // queued work run.
        dialog.findViewById(ResourceUtils.getResourceId(activity, button)).performClick();
        settle(0);
    }

    private int termState() {
        return Games37LoginDao.getInstance().getLTermState(activity);
    }

    @Test
    public void agreeShowsPrivacyThenClosesForGood() {
        launch();
        Dialog gdpr = gdprShown().get(0);
        WebView text = gdpr.findViewById(ResourceUtils.getResourceId(activity, "gdpy_content"));
        assertEquals("http://msupport.portal.example/about/protocol", shadowOf(text).getLastLoadedUrl());
        click(gdpr, "dialog_btn_right");
        assertEquals("http://msupport.portal.example/about/privacy", shadowOf(text).getLastLoadedUrl());
        assertTrue(gdpr.isShowing());
        assertEquals(1, termState());
        click(gdpr, "dialog_btn_right");
        assertFalse(gdpr.isShowing());
        assertEquals(0, termState());
        // After agreement, a second launch shows no new dialog, so the list still holds one.
        launch();
        assertEquals(1, gdprShown().size());
    }

    @Test
    public void declineAsksToExitAndStayKeepsDialog() {
        launch();
        Dialog gdpr = gdprShown().get(0);
        // Back does not close the dialog.
        gdpr.onBackPressed();
        assertTrue(gdpr.isShowing());
        click(gdpr, "dialog_btn_left");
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CustomDialog && exit.isShowing());
        click(exit, "dialog_btn_right"); // stay; never the exit button (System.exit)
        assertFalse(exit.isShowing());
        assertTrue(gdpr.isShowing());
        assertEquals(1, termState());
        launch();
        // Without agreement, the second launch shows the dialog again.
        assertEquals(2, gdprShown().size());
    }
}
